package it.mahd.taxidriver.model;

/**
 * An address found for a position, as one line of text.
 */
public class CustomeAddress {
    private final String formattedAddress;

    /**
     * The text is kept exactly as passed in, and null is kept too.
     */
    public CustomeAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
