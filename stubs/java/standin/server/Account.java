/*
 * Part of the stand-in for the backup server the app talks to (see StandInServer): one account,
 * kept as accounts/<pleexId>/account.properties in the server's data folder. Its other files
 * (address book, SMS, points, social networks) live beside it.
 */
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

final class Account {
	final int id;
	final File dir;
	final Properties p = new Properties();

	Account(int id, File dir) {
		this.id = id;
		this.dir = dir;
	}

	static Account load(File dir) throws IOException {
		Account a = new Account(Integer.parseInt(dir.getName()), dir);
		try (InputStream in = new FileInputStream(new File(dir, "account.properties"))) {
			a.p.load(in);
		}
		return a;
	}

	void save() throws IOException {
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "account.properties"))) {
			p.store(out, "Stand-in server account " + id + " (status, locked and message may be edited while the server is stopped)");
		}
	}

	String get(String key) {
		return p.getProperty(key, "");
	}

	void put(String key, String value) {
		if (value != null) p.setProperty(key, value);
	}

	String phone() {
		return get("phone");
	}

	String password() {
		return get("password");
	}

	String secret() {
		return get("secret");
	}

	/** The account status byte sent as the reply header attribute "as". */
	byte status() {
		try {
			return (byte) Integer.parseInt(get("status").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	boolean locked() {
		return "true".equalsIgnoreCase(get("locked").trim());
	}

	String message() {
		return get("message");
	}

	File file(String name) {
		dir.mkdirs();
		return new File(dir, name);
	}
}
