/*
 * Holds the four texts that RewardDialog.setContent reads. Each getter is read once in that call,
 * so later setter calls don't change a dialog already filled. Every field starts as null. A null
 * or empty title or message hides that line, while null button text leaves the button blank.
 */
package rewarddialog;

/**
 * Texts of a {@link RewardDialog}. An empty title hides the title line.
 */
public class DialogContent {

    private String title;
    private String message;
    private String negativeText;
    private String positiveText;

    public DialogContent() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }
}
