/*
 * Contract for a fixed-template input mask whose slots are filled one at a time through replaceAt
 * or all at once through setValue.
 */
package app.util;

public interface MaskFormatter {

	public String getDefaultText();

	public int deleteAt(int position);

	public String getText();

	public boolean isEditable(int position);

	public boolean isDigitSlot(int position);

	public int nextSlot(int pos);

	public boolean replaceAt(String val, int index);

	public int getPosition();

	public boolean isComplete();

	public boolean setValue(String val);
}
