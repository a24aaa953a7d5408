/*
 * Two role constants whose toString returns text equal to each constant's own name.
 */
package in.syvovo.doctorcphlebotomists.util;

public enum VampireTypeEnum {
    PHLEBOTOMIST ("PHLEBOTOMIST"),
    PICKUP_PERSON ("PICKUP_PERSON");

    private final String text;

    private VampireTypeEnum(final String text){
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
