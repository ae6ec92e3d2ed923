// Stands in for the part of a Siemens phone's lcdui that lets com.siemens.mp.lcdui.Form see raw key presses:
// microemu hands a key to the current screen through the package-private Displayable.keyPressed, which only a
// class of this package can override. A key press (and a repeat, which microemu's Screen turns into a press)
// goes to dispatchKey first; when that returns false the form handles it as usual.
// Needs microemu to load the MIDlet with the system class loader (--appclassloader system), as the start does.
package javax.microedition.lcdui;

public abstract class KeyDispatchingForm extends Form {

	public KeyDispatchingForm(String title) {
		super(title);
	}

	protected abstract boolean dispatchKey(int keyCode);

	void keyPressed(int keyCode) {
		if (!dispatchKey(keyCode)) {
			super.keyPressed(keyCode);
		}
	}
}
