/*
 * Holds the identifier, year, timestamp and signing users of one submitted declaration. All four
 * are set once in the constructor and only read afterwards; SubmitResponse builds one only for an
 * OK answer.
 */
package pt.prirotia.taxClient.v2008.common.http;

import java.util.List;

import pt.opensoft.util.DateTime;

/**
 * Comprovativo de uma declaração submetida e provisoriamente aceite.
 */
public class SubmitReceipt {

    private String declId;

    private String year;

    private DateTime date;

    private List users;

    public SubmitReceipt(String declId, String year, DateTime date, List users) {
        this.declId = declId;
        this.year = year;
        this.date = date;
        // The caller's list is kept as given, so later changes to that list show through getUsers.
        this.users = users;
    }

    public List getUsers() {
        return users;
    }

    public String getYear() {
        return year;
    }

    public String getDeclId() {
        return declId;
    }

    public DateTime getDate() {
        return date;
    }
}
