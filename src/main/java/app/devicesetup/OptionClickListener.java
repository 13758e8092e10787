/*
 * Dialog click listener that picks one of five private handlers by an index fixed at construction,
 * passing the dialog and the clicked button through unchanged. All five handlers have empty
 * bodies, so a click has no effect.
 */
package app.devicesetup;

import android.content.DialogInterface;

public final class OptionClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the handler. The field is final, so one listener instance always routes to the same
     * handler.
     */
    public final int index;

    public OptionClickListener(int index) {
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // An index outside 0 to 4 matches no case, and the click is ignored.
        switch (index) {
            case 0:
                onFirstDialogClick(dialog, which);
                break;
            case 1:
                onSecondDialogClick(dialog, which);
                break;
            case 2:
                onThirdDialogClick(dialog, which);
                break;
            case 3:
                onFourthDialogClick(dialog, which);
                break;
            case 4:
                onFifthDialogClick(dialog, which);
                break;
        }
    }

    private void onFirstDialogClick(DialogInterface dialog, int which) {
    }

    private void onSecondDialogClick(DialogInterface dialog, int which) {
    }

    private void onThirdDialogClick(DialogInterface dialog, int which) {
    }

    private void onFourthDialogClick(DialogInterface dialog, int which) {
    }

    private void onFifthDialogClick(DialogInterface dialog, int which) {
    }
}
