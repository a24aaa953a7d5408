package in.syvovo.doctorcphlebotomists.models;

/**
 * A section title row in the add-test list.
 */
public class AddTestHeader implements ContentItem {

    private String title;

    public AddTestHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
