/*
 * A serializable message record: a type code, content, a time string, a note and an id. The type
 * is compared against the constants below.
 */
package it.mahd.taxidriver.model;

import java.io.Serializable;

public class MessageImageModel implements Serializable {
	/**
	 * The type codes are 0, 1 and 3; the code never defines 2.
	 */
	public static final int TEXT_MESSAGE = 0;
	public static final int IMAGE_MESSAGE = 1;
	public static final int HTML_MESSAGE = 3;


	private int id;
	private int Type;
	private String Content;
	private String Time;
	private String Note;

	public int getType() {
		return Type;
	}

	public void setType(int mType) {
		this.Type = mType;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String mContent) {
		this.Content = mContent;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String mNote) {
		this.Note = mNote;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String mTime) {
		this.Time = mTime;
	}

	public MessageImageModel() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * This constructor leaves id at 0 and Note null.
	 */
	public MessageImageModel(int type, String content, String time) {
		super();
		Type = type;
		Content = content;
		Time = time;
	}

}
