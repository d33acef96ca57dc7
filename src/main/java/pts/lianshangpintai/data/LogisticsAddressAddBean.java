/*
 * Holds the status and message the server returns after a delivery address is saved; ParseData
 * fills it.
 */
package pts.lianshangpintai.data;

/**
 * 新增/修改收货地址的结果
 */
public class LogisticsAddressAddBean {
    private String returns;
    private String message;

    public String getReturns() { return returns; }
    public void setReturns(String returns) { this.returns = returns; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
