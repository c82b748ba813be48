package com.ralrorix.wandamovie.module.chat.smiley;

/**
 * A smiley: the text that stands for it in a message and the name of its drawable.
 */
public class Smiley {

	private String text;
	private String image;

	public Smiley(String text, String image) {
		this.text = text;
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public String getImage() {
		return image;
	}
}
