package com.dratelin;

import java.util.ArrayList;
import java.util.List;

// a named controller layout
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

	// the layout as text: a line for the pad, then a line a button, fields split by tabs
	public String writeLayout() {
		StringBuilder builder = new StringBuilder();
		builder.append(gamePad.x).append('\t').append(gamePad.y).append('\t').append(gamePad.size)
				.append('\t').append(gamePad.shown).append('\t').append(gamePad.upKey).append('\t')
				.append(gamePad.downKey).append('\t').append(gamePad.leftKey).append('\t')
				.append(gamePad.rightKey);
		for (GameButton button : buttons) {
			builder.append('\n').append(button.label).append('\t').append(button.color).append('\t')
					.append(button.x).append('\t').append(button.y).append('\t').append(button.size);
		}
		return builder.toString();
	}

	public void readLayout(String layout) {
		String[] lines = layout.split("\n");
		String[] pad = lines[0].split("\t");
		gamePad = new GamePad();
		gamePad.x = Integer.parseInt(pad[0]);
		gamePad.y = Integer.parseInt(pad[1]);
		gamePad.size = Integer.parseInt(pad[2]);
		gamePad.shown = Boolean.parseBoolean(pad[3]);
		gamePad.upKey = pad[4];
		gamePad.downKey = pad[5];
		gamePad.leftKey = pad[6];
		gamePad.rightKey = pad[7];
		buttons = new ArrayList<GameButton>();
		for (int i = 1; i < lines.length; i++) {
			String[] button = lines[i].split("\t");
			buttons.add(new GameButton(button[0], Integer.parseInt(button[1]),
					Integer.parseInt(button[2]), Integer.parseInt(button[3]),
					Integer.parseInt(button[4])));
		}
	}
}
