/*
 * Holds one trip record from the history request. DayHistory fills a list of these by letting Gson
 * map the JSON array onto the fields, then groups and sorts the records by TimeBegin.
 * DayHistoryAdapter reads them through the getters to fill each card.
 */
package it.mahd.taxidriver.history;

public class CuocHistoryModel {
    /**
     * A default Gson instance matches JSON keys to these field names exactly, capitals included.
     * Renaming a field therefore leaves that value at its default in every parsed record, with no
     * error.
     */
    private String Account;
    private String BookId;
    private String CompanyId;
    /**
     * Kept as text. The adapter converts it with Double.valueOf and divides by 1000 before
     * appending Km, so "2500" becomes 2.5 before formatting.
     */
    private String Distacne;
    private String DriverName;
    private String DriverPhone;
    private String EventSellOffName;
    private From From;
    private String Id;
    /**
     * Decides what the card shows. When false, the adapter clears the promotion text and puts a
     * fixed status text where the final total would go.
     */
    private boolean IsComplete;
    private String SessionId;
    private String TaxiId;
    private String TaxiSerial;
    private String TicketSellOffId;
    private String TiketCode;
    /**
     * Parsed by UtilView.StringToDate to key the per-date groups and by UtilView.StringToDate4 to
     * order trips within a group, so both parsers must accept its format.
     */
    private String TimeBegin;
    private String TimeEnd;
    private To To;
    /**
     * Summed over every returned trip for the total line under the list, and shown on each card as
     * the net amount.
     */
    private double Money;
    /**
     * Shown as a percentage when IsSubPercent is true and as a VND amount otherwise. It is
     * displayed only for completed trips.
     */
    private int MoneySellOff;
    private boolean IsSubPercent;

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getBookId() {
        return BookId;
    }

    public void setBookId(String bookId) {
        BookId = bookId;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    public String getDistacne() {
        return Distacne;
    }

    public void setDistacne(String distacne) {
        Distacne = distacne;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public String getDriverPhone() {
        return DriverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        DriverPhone = driverPhone;
    }

    public String getEventSellOffName() {
        return EventSellOffName;
    }

    public void setEventSellOffName(String eventSellOffName) {
        EventSellOffName = eventSellOffName;
    }

    public From getFrom() {
        return From;
    }

    public void setFrom(From from) {
        From = from;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public boolean isComplete() {
        return IsComplete;
    }

    public void setComplete(boolean complete) {
        IsComplete = complete;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getTaxiId() {
        return TaxiId;
    }

    public void setTaxiId(String taxiId) {
        TaxiId = taxiId;
    }

    public String getTaxiSerial() {
        return TaxiSerial;
    }

    public void setTaxiSerial(String taxiSerial) {
        TaxiSerial = taxiSerial;
    }

    public String getTicketSellOffId() {
        return TicketSellOffId;
    }

    public void setTicketSellOffId(String ticketSellOffId) {
        TicketSellOffId = ticketSellOffId;
    }

    public String getTiketCode() {
        return TiketCode;
    }

    public void setTiketCode(String tiketCode) {
        TiketCode = tiketCode;
    }

    public String getTimeBegin() {
        return TimeBegin;
    }

    public void setTimeBegin(String timeBegin) {
        TimeBegin = timeBegin;
    }

    public String getTimeEnd() {
        return TimeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        TimeEnd = timeEnd;
    }

    public To getTo() {
        return To;
    }

    public void setTo(To to) {
        To = to;
    }

    public double getMoney() {
        return Money;
    }

    public void setMoney(double money) {
        Money = money;
    }

    public int getMoneySellOff() {
        return MoneySellOff;
    }

    public void setMoneySellOff(int moneySellOff) {
        MoneySellOff = moneySellOff;
    }

    public boolean isSubPercent() {
        return IsSubPercent;
    }

    public void setSubPercent(boolean subPercent) {
        IsSubPercent = subPercent;
    }
}
