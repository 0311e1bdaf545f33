/*
 * Carries one frequent-contact row, with every field kept as a String: id, name, frequency,
 * number, last contact value and contact id. All fields start null and change only through their
 * setters.
 */
package pk.branolia.texter.vo;

public class FrequentContactsVo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    /**
     * Returns the stored String, not a boolean, despite the is prefix.
     */
    public String isLast_contact_on() {
        return last_contact_on;
    }

    public void setLast_contact_on(String last_contact_on) {
        this.last_contact_on = last_contact_on;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contactID) {
        this.contact_id = contactID;
    }

    private String contactName;
    private String frequency;
    private String contactNumber;
    private String last_contact_on;
    private String contact_id;

}
