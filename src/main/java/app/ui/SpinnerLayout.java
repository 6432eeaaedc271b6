/*
 * Lays out a spinner as an editor beside a column of two arrow buttons, with next above previous.
 * It also keeps spinners whose UI is BourseSpinnerUI in step when their properties change. The
 * three parts are registered under the names Next, Previous and Editor; a missing part is sized
 * with BourseSpinnerUI.emptySize() and is not placed. The buttons sit on the right in
 * left-to-right orientation and on the left otherwise. As a listener, it moves focus listeners,
 * fonts and tool tips onto the current editor's text field, and refreshes the editor border when a
 * component inside the editor panel changes its border.
 */
package app.ui;

import Widgets.BourseSpinnerUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.UIManager;
import javax.swing.plaf.SpinnerUI;
import javax.swing.plaf.UIResource;

public final class SpinnerLayout
        implements LayoutManager, PropertyChangeListener {
    private Component next = null;
    private Component previous = null;
    private Component editor = null;

    /**
     * Names other than these three are ignored. Adding under a name that is already used replaces
     * the stored component.
     */
    public void addLayoutComponent(String paramString, Component paramComponent) {
        if ("Next".equals(paramString)) {
            this.next = paramComponent;
        } else if ("Previous".equals(paramString)) {
            this.previous = paramComponent;
        } else if ("Editor".equals(paramString)) {
            this.editor = paramComponent;
        }

    }

    /**
     * Clears only the slot holding that exact component; unknown components are ignored.
     */
    public void removeLayoutComponent(Component paramComponent) {
        if (paramComponent == this.next) {
            this.next = null;
        } else if (paramComponent == this.previous) {
            this.previous = null;
        } else if (paramComponent == this.editor) {
            this.editor = null;
        }

    }

    private static Dimension preferredSizeOf(Component paramComponent) {
        if (paramComponent == null) {
            return BourseSpinnerUI.emptySize();
        }
        return paramComponent.getPreferredSize();
    }

    public Dimension preferredLayoutSize(Container paramContainer) {
        Dimension localDimension1 = preferredSizeOf(this.next);
        Dimension localDimension2 = preferredSizeOf(this.previous);

        Dimension localDimension3 = preferredSizeOf(this.editor);

        // round the editor height up to an even value so both arrow buttons get equal halves
        localDimension3.height = ((localDimension3.height + 1) / 2 << 1);
        Dimension localDimension4 = new Dimension(localDimension3.width, localDimension3.height);

        // The width adds the wider arrow button to the editor, and the buttons add no height
        // because they stack beside it. Example: an editor 21 high becomes 22, while one 20 high
        // stays 20.
        localDimension4.width += Math.max(localDimension1.width, localDimension2.width);
        Insets localInsets = paramContainer.getInsets();
        localDimension4.width += localInsets.left + localInsets.right;
        localDimension4.height += localInsets.top + localInsets.bottom;
        return localDimension4;
    }

    public Dimension minimumLayoutSize(Container paramContainer) {
        return preferredLayoutSize(paramContainer);
    }

    private static void setBoundsIfPresent(Component paramComponent, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        if (paramComponent != null) {
            paramComponent.setBounds(paramInt1, paramInt2, paramInt3, paramInt4);
        }
    }

    public void layoutContainer(Container paramContainer) {
        int i = paramContainer.getWidth();
        int j = paramContainer.getHeight();
        Insets localInsets1 = paramContainer.getInsets();
        Dimension localDimension1 = preferredSizeOf(this.next);
        Dimension localDimension2 = preferredSizeOf(this.previous);

        // k is the width of the arrow column, taken from the wider button, and m is the editor
        // height inside the container insets.
        int k = Math.max(localDimension1.width, localDimension2.width);
        int m = j - (localInsets1.top + localInsets1.bottom);
        Insets localInsets2 = UIManager.getInsets("Spinner.arrowButtonInsets");
        // When the look and feel gives no Spinner.arrowButtonInsets, the container's own insets
        // are used for the buttons.
        if (localInsets2 == null) {
            localInsets2 = localInsets1;
        }
        int n;
        int i1;
        int i2;
        // Left to right, the editor starts at the left inset and stops where the arrow column
        // begins. Example: width 100, left inset 2, k 16 and right arrow inset 1 give the editor x
        // 2 and width 81, and the buttons x 83. Right to left, the column starts at the left arrow
        // inset and the editor follows it.
        if (paramContainer.getComponentOrientation().isLeftToRight()) {
            n = localInsets1.left;
            i1 = i - localInsets1.left - k - localInsets2.right;
            i2 = i - k - localInsets2.right;
        } else {
            i2 = localInsets2.left;
            n = localInsets2.left + k;
            i1 = i - localInsets2.left - k - localInsets1.right;
        }

        int i3 = localInsets2.top;
        // Next gets the upper half, rounded up, less the top arrow inset, and previous takes the
        // rest less the bottom inset. Example: height 21 with arrow insets of 1 gives next y 1 and
        // height 10, and previous y 11 and height 9.
        int i4 = (j / 2 + j % 2) - localInsets2.top;
        int i5 = localInsets2.top + i4;
        int i6 = j - i5 - localInsets2.bottom;

        // The editor spans the full height inside the container insets, not the arrow insets.
        setBoundsIfPresent(this.editor, n, localInsets1.top, i1, m);
        setBoundsIfPresent(this.next, i2, i3, k, i4);
        setBoundsIfPresent(this.previous, i2, i5, k, i6);
    }

    public void propertyChange(PropertyChangeEvent paramPropertyChangeEvent) {
        String str = paramPropertyChangeEvent.getPropertyName();
        // Spinners with any other UI are left alone, and spinner events return before reaching the
        // border case below.
        if ((paramPropertyChangeEvent.getSource() instanceof JSpinner)) {
            JSpinner localJSpinner = (JSpinner) paramPropertyChangeEvent.getSource();
            SpinnerUI localSpinnerUI;
            if ((localSpinnerUI = localJSpinner.getUI()) instanceof BourseSpinnerUI) {
                BourseSpinnerUI localBourseSpinnerUI = (BourseSpinnerUI) localSpinnerUI;
                JFormattedTextField localJFormattedTextField;
                if ("editor".equals(str)) {
                    JComponent localJComponent1 = (JComponent) paramPropertyChangeEvent.getOldValue();
                    JComponent localJComponent2 = (JComponent) paramPropertyChangeEvent.getNewValue();
                    // Swaps the editor in the UI, then reapplies the enabled state so the new
                    // editor matches the spinner.
                    localBourseSpinnerUI.replaceEditor(localJComponent1, localJComponent2);
                    BourseSpinnerUI.updateEnabledState(localBourseSpinnerUI);
                    // Both focus listeners are taken off the old text field and put on the new
                    // one.
                    if ((localJComponent1 instanceof JSpinner.DefaultEditor)) {
                        localJFormattedTextField = ((JSpinner.DefaultEditor) localJComponent1).getTextField();
                        if (localJFormattedTextField != null) {
                            localJFormattedTextField.removeFocusListener(BourseSpinnerUI.editorFocusListener);
                            localJFormattedTextField.removeFocusListener(BourseSpinnerUI.spinnerFocusListener);
                        }
                    }
                    if ((localJComponent2 instanceof JSpinner.DefaultEditor)) {
                        localJFormattedTextField = ((JSpinner.DefaultEditor) localJComponent2).getTextField();
                        if (localJFormattedTextField != null) {
                            // A UIResource font comes from look-and-feel defaults, so it is
                            // replaced by the spinner's font; a font set explicitly on the field
                            // is kept.
                            if ((localJFormattedTextField.getFont() instanceof UIResource)) {
                                localJFormattedTextField.setFont(localJSpinner.getFont());
                            }
                            localJFormattedTextField.addFocusListener(BourseSpinnerUI.editorFocusListener);
                            localJFormattedTextField.addFocusListener(BourseSpinnerUI.spinnerFocusListener);
                        }
                    }
                    if ((localJComponent2 instanceof JSpinner.DefaultEditor)) {
                        localJFormattedTextField = ((JSpinner.DefaultEditor) localJComponent2).getTextField();
                        if ((localJFormattedTextField != null) &&
                                ((localJFormattedTextField.getFont() instanceof UIResource))) {
                            localJFormattedTextField.setFont(localJSpinner.getFont());
                        }
                    }
                } else if ("enabled".equals(str)) {
                    BourseSpinnerUI.updateEnabledState(localBourseSpinnerUI);
                } else if ("font".equals(str)) {
                    // A font change reaches the editor's text field only while that field still
                    // uses a look-and-feel font.
                    JComponent localJComponent2 = localJSpinner.getEditor();
                    if ((localJComponent2 != null) && ((localJComponent2 instanceof JSpinner.DefaultEditor))) {
                        localJFormattedTextField = ((JSpinner.DefaultEditor) localJComponent2).getTextField();
                        if ((localJFormattedTextField != null) &&
                                ((localJFormattedTextField.getFont() instanceof UIResource))) {
                            localJFormattedTextField.setFont(localJSpinner.getFont());
                        }
                    }
                } else if ("ToolTipText".equals(str)) {
                    // Copies the spinner's tool tip to the text field of each DefaultEditor child
                    // and directly onto every other JComponent child.
                    JComponent localJComponent1 = localJSpinner;
                    String localString = localJSpinner.getToolTipText();
                    JComponent localJComponent3 = null;
                    Component[] arrayOfComponent = localJComponent1.getComponents();
                    for (int i = 0; i < arrayOfComponent.length; i++) {
                        localJComponent3 = null;
                        if ((arrayOfComponent[i] instanceof JSpinner.DefaultEditor)) {
                            localJComponent3 = ((JSpinner.DefaultEditor) arrayOfComponent[i]).getTextField();
                            if (localJComponent3 != null) {
                                localJComponent3.setToolTipText(localString);
                            }
                        } else if ((arrayOfComponent[i] instanceof JComponent)) {
                            ((JComponent) arrayOfComponent[i]).setToolTipText(localJComponent1.getToolTipText());
                        }
                    }
                }
            }

            return;
        }

        JComponent localJComponent;
        SpinnerUI localSpinnerUI;
        // Border case: the source's parent must be a JPanel directly inside a JSpinner, as the
        // text field inside a JSpinner.DefaultEditor is, and that spinner must use
        // BourseSpinnerUI.
        if (((paramPropertyChangeEvent.getSource() instanceof JComponent)) &&
                ((localJComponent = (JComponent) paramPropertyChangeEvent.getSource()).getParent() instanceof JPanel) && ((localJComponent.getParent().getParent() instanceof JSpinner)) &&
                ("border".equals(str)) &&
                ((localSpinnerUI = ((JSpinner) localJComponent.getParent().getParent()).getUI()) instanceof BourseSpinnerUI)) {
            BourseSpinnerUI localBourseSpinnerUI = (BourseSpinnerUI) localSpinnerUI;
            BourseSpinnerUI.updateEditorBorder(localBourseSpinnerUI, localJComponent);
        }
    }
}
