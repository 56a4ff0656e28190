/*
 * A named controller layout, one GamePad and a list of GameButtons, packed into a single blob with
 * Java serialization and read back in the same order. toString gives the name, which serves both
 * as the list label and as the database key.
 */
package com.dratelin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class Profile {
	String name;
	GamePad gamePad;
	List<GameButton> buttons;

	public Profile(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	// the layout as a blob: the pad and the buttons, serialized
	public byte[] writeLayout() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the object stream before toByteArray flushes its buffered data, so the returned
		// bytes are complete.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(gamePad);
			out.writeObject(buttons);
		}
		return bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public void readLayout(byte[] layout) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(layout));
		gamePad = (GamePad) in.readObject();
		buttons = (List<GameButton>) in.readObject();
	}
}
