/*
 * Holds one passenger's first name, last name and passport id as plain strings with a getter and
 * setter each; all three stay null until set.
 */
package gr.brivetia.evia.Models;

/**
 * One passenger of a reservation.
 */
public class PersonRequest {

    private String firstName;
    private String lastName;
    private String passportId;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassportId() {
        return passportId;
    }

    public void setPassportId(String passportId) {
        this.passportId = passportId;
    }
}
