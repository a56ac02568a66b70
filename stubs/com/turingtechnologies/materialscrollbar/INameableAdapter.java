/*
 * Stand-in for MaterialScrollBar's INameableAdapter (com.turingtechnologies.materialscrollbar),
 * which no registry here serves: an adapter that names each element by one character, shown by
 * AlphabetIndicator while the DragScrollBar is dragged.
 */
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {

	Character getCharacterForElement(int element);
}
