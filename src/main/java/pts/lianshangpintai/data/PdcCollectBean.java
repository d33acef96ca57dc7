/*
 * Holds the status and message the server returns for a collect request; ParseData fills it.
 */
package pts.lianshangpintai.data;

/**
 * 收藏的结果
 */
public class PdcCollectBean {
    private String returns;
    private String message;

    public String getReturns() { return returns; }
    public void setReturns(String returns) { this.returns = returns; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
