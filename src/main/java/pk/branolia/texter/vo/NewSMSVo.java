/*
 * Describes one scheduled SMS as plain Strings. The fields cover recipient contact, body, creation
 * date and time, schedule date and time, repeat and end rules, confirmation, active and status
 * values, and iteration count. They also hold sent time, response, a full schedule date, and
 * contact, thread and subs ids. An instance is filled either through the 22-argument constructor
 * or field by field through setters after the no-argument one. No value is parsed or checked, so
 * callers must agree on each field's format.
 */
package pk.branolia.texter.vo;

public class NewSMSVo {
    private String id;
    private String contact;
    private String createdDate;
    private String createdTime;
    private String sms;
    private String scheduledDate;
    private String scheduledTime;
    private String endsOn;
    private String endsAfter;
    private String confirm;
    private String isActive;
    private String ends;
    private String status;
    private String repeat;
    private String contact_id;
    private String iteration_count;
    private String c_responce;
    /**
     * Kept apart from scheduledDate and scheduledTime; nothing here keeps the three consistent.
     */
    private String full_date_schedule;

    public String getThreadId() {
        return thread_id;
    }

    public void setThreadId(String threadId) {
        this.thread_id = threadId;
    }

    /**
     * Declared among the accessors, but set by the constructor and setThreadId like any other
     * field.
     */
    private String thread_id;

    private String c_sent_on;

    public String getSubs_id() {
        return subs_id;
    }

    public void setSubs_id(String subs_id) {
        this.subs_id = subs_id;
    }

    private String subs_id;

    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * Starts with a capital S, as do SetCreatedTime and SetScheduledTime. The parameter named
     * number is stored as the created date.
     */
    public void SetCreatedDate(String number) {
        this.createdDate = number;
    }

    /**
     * getIteration_Count has a capital C, unlike setIteration_count.
     */
    public String getIteration_Count() {
        return iteration_count;
    }

    public void setIteration_count(String iteration_count) {
        this.iteration_count = iteration_count;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void SetCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * A third creation field beside createdDate and createdTime, filled by its own constructor
     * argument.
     */
    private String createdOn;

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(String scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public String getSms() {
        return sms;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getId() {
        return id;
    }

    public void setContactId(String contactId) {
        this.contact_id = contactId;
    }

    public String getContactId() {
        return contact_id;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContact() {
        return contact;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void SetScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getEndsOn() {
        return endsOn;
    }

    public void setEndsOn(String endsOn) {
        this.endsOn = endsOn;
    }

    public String getEndsAfter() {
        return endsAfter;
    }

    public void setEndsAfter(String endsAfter) {
        this.endsAfter = endsAfter;
    }

    /**
     * Returns the stored String, not a boolean; isActive below does the same.
     */
    public String isConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String isActive() {
        return isActive;
    }

    /**
     * Has a lowercase is after set, and writes the isActive field that isActive() reads.
     */
    public void setisActive(String isActive) {
        this.isActive = isActive;
    }

    public String getEnds() {
        return ends;
    }

    public void setEnds(String ends) {
        this.ends = ends;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getc_sent_on() {
        return c_sent_on;
    }

    public void setc_sent_on(String param) {
        this.c_sent_on = param;
    }

    public String getc_responce() {
        return c_responce;
    }

    public void setc_responce(String param) {
        this.c_responce = param;
    }

    public String getFull_date_schedule() {
        return full_date_schedule;
    }

    public void setFull_date_schedule(String full_date_schedule) {
        this.full_date_schedule = full_date_schedule;
    }

    /**
     * Arguments are positional Strings in an order that differs from the field declarations. sms
     * comes before createdDate, c_sent_on comes before c_responce, and contact_id, thread_id and
     * subs_id come last. Swapping two arguments still compiles but stores each value under the
     * other's field.
     */
    public NewSMSVo(String id, String contact, String sms, String createdDate, String createdTime,
                    String createdOn, String scheduledDate, String scheduledTime, String endsOn, String endsAfter,
                    String confirm, String isActive, String ends, String status, String repeat,
                    String iteration_count, String c_sent_on, String c_responce, String full_date_schedule,
                    String contact_id, String thread_id, String subs_id) {
        super();

        this.contact_id = contact_id;
        this.id = id;
        this.contact = contact;
        this.createdDate = createdDate;
        this.sms = sms;
        this.createdTime = createdTime;
        this.createdOn = createdOn;
        this.scheduledDate = scheduledDate;
        this.scheduledTime = scheduledTime;
        this.endsOn = endsOn;
        this.endsAfter = endsAfter;
        this.confirm = confirm;
        this.isActive = isActive;
        this.ends = ends;
        this.status = status;
        this.repeat = repeat;
        this.iteration_count = iteration_count;
        this.c_responce = c_responce;
        this.c_sent_on = c_sent_on;
        this.full_date_schedule = full_date_schedule;
        this.thread_id = thread_id;
        this.subs_id = subs_id;
    }

    /**
     * Leaves every field null until setters fill them.
     */
    public NewSMSVo() {
        super();
    }
}
