package hu.sytalin.doculex.bo;

/**
 * One Hungarian postal code and its city, read by Gson from res/raw/ir, a JSON array of objects
 * like {"postalCode": 1011, "city": "Budapest"}.
 * Two entries are equal when their codes are equal; the city is not compared, so a probe with an
 * empty city finds the entry of its code in a list.
 */
public class PostalCode {
    private int postalCode;
    private String city;

    public PostalCode(int postalCode, String city) {
        this.postalCode = postalCode;
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PostalCode)) return false;
        return postalCode == ((PostalCode) o).postalCode;
    }

    @Override
    public int hashCode() {
        return postalCode;
    }
}
