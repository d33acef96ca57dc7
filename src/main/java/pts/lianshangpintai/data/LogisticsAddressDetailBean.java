/*
 * Holds one delivery address as parsed by ParseData: contact name and phone, three region numbers,
 * street address and postal code, plus the server's status and message. Every value is a string,
 * and it is empty when the reply lacked that key.
 */
package pts.lianshangpintai.data;

/**
 * 收货地址详情（sheng、city、quyu 为地区编号）
 */
public class LogisticsAddressDetailBean {
    private String returns;
    private String message;
    private String name;
    private String tel;
    /**
     * The region fields hold numbers as text, not region names.
     */
    private String sheng;
    private String city;
    private String quyu;
    private String address;
    private String code;    // 邮编

    public String getReturns() { return returns; }
    public void setReturns(String returns) { this.returns = returns; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getSheng() { return sheng; }
    public void setSheng(String sheng) { this.sheng = sheng; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getQuyu() { return quyu; }
    public void setQuyu(String quyu) { this.quyu = quyu; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
