package pk.branolia.texter.vo;

/**
 * A recipient: a contact's name and number with its contact id. personId is the row id of the
 * recipient in s_message_contacts, smsId the scheduled message it belongs to.
 */
public class Person {

	private String name;
	private String number;
	private String id;
	private String personId;
	private String smsId;

	public Person() {
	}

	public Person(String name, String number, String id, String personId) {
		this.name = name;
		this.number = number;
		this.id = id;
		this.personId = personId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

}
