/*
 * Holds two strings, read back through getFirst and getSecond; the no-argument constructor leaves
 * both null.
 */
package m.xz.evrenor.model;

public class StringPair{
    private String name;
    private String value;

    public StringPair() {
    }

    public String getFirst() {
        return name;
    }

    public String getSecond() {
        return value;
    }

    public StringPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
