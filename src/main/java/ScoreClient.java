import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the score server at the JAD's score-url. Each answer is a table: one row a line, its
 * two fields parted by a tab. Row 0 holds the status flag ("true" or "false") and a message.
 */
public final class ScoreClient {
	private final MainMidlet midlet;

	public ScoreClient(MainMidlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Row 1 holds the server's highest score and the rank of score, and rows from 2 the top count
	 * entries of name and score.
	 */
	public final String[][] fetch(int score, int count) throws IOException {
		return request("score=" + score + "&count=" + count);
	}

	/**
	 * Submits score under name. Row 0 holds the server's answer.
	 */
	public final String[][] submit(int score, String name) throws IOException {
		return request("score=" + score + "&name=" + encode(name));
	}

	private String[][] request(String query) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("score-url") + "?" + query);

		try {
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}

			InputStream in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int read;

			while ((read = in.read()) != -1) {
				bytes.write(read);
			}

			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			Vector rows = new Vector();
			int start = 0;

			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}

				String line = text.substring(start, end);
				int tab = line.indexOf('\t');
				rows.addElement(tab < 0 ? new String[]{line, ""} : new String[]{line.substring(0, tab), line.substring(tab + 1)});
				start = end + 1;
			}

			String[][] table = new String[rows.size()][];
			rows.copyInto(table);
			return table;
		} finally {
			connection.close();
		}
	}

	// Percent-encodes all but letters and digits, byte by byte in UTF-8
	private static String encode(String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer encoded = new StringBuffer();

		for (int index = 0; index < bytes.length; ++index) {
			char c = (char) (bytes[index] & 0xFF);
			if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
				encoded.append(c);
			} else {
				encoded.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}

		return encoded.toString();
	}
}
