import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The high-score data, kept in a record store named after the game and user ids, so that it lasts
 * from one start to the next.
 */
public final class OnlineScores {
	// Number of name and score entries in the table
	public int count = 5;
	// values[0] is the highest score and values[1] your score; below 0 there is none yet.
	public int[] values = {-1, -1};
	// Row 0 holds the status flag and a message, row 1 two numbers, and rows from 2 the entries.
	public String[][] scoreTable;
	private final String storeName;

	public OnlineScores(String gid, String uid) {
		storeName = gid + uid;
		scoreTable = new String[2 + count][];
		scoreTable[0] = new String[]{"true", ""};
		scoreTable[1] = new String[]{"0", "0"};

		for (int row = 2; row < scoreTable.length; ++row) {
			scoreTable[row] = new String[]{"-", "0"};
		}

		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				values[0] = in.readInt();
				values[1] = in.readInt();
				scoreTable = new String[in.readInt()][];

				for (int row = 0; row < scoreTable.length; ++row) {
					scoreTable[row] = new String[]{in.readUTF(), in.readUTF()};
				}
			}

			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("scores: " + ex.getMessage());
		}

	}

	/**
	 * Keeps the table and score, and raises the highest score to score or to the table's highest
	 * (row 1) where either is larger.
	 */
	public final void save(int score, String[][] table) {
		scoreTable = table;
		values[1] = score;
		values[0] = Math.max(values[0], Math.max(score, Integer.parseInt(table[1][0])));

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values[0]);
			out.writeInt(values[1]);
			out.writeInt(table.length);

			for (int row = 0; row < table.length; ++row) {
				out.writeUTF(table[row][0]);
				out.writeUTF(table[row][1]);
			}

			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, record, 0, record.length);
			} else {
				store.addRecord(record, 0, record.length);
			}

			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("scores: " + ex.getMessage());
		}

	}
}
