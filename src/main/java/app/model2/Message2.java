/*
 * Holds one message's tag attribute and trimmed text, as filled by MessageListHandler.
 */
package app.model2;

public class Message2 {

	public String tag;
	public String text;
}
