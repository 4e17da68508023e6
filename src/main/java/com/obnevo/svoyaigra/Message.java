/*
 * Holds one message: its id, text, read flag as an int, and the author's id and name, stored as
 * given.
 */
package com.obnevo.svoyaigra;

public class Message
{
	int id;
	String text;
	int has_read;
	int author_id;
	String author_name;
	public Message(int id, String text, int has_read, int author_id, String author_name)
	{
		this.text = text;
		this.id = id;
		this.author_id = author_id;
		this.author_name = author_name;
		this.has_read = has_read;
	}
}
