package it.mahd.taxidriver.network;

/**
 * An admin login answer: the server's status and, on success, the admin token.
 */
public class LoginAdminResult {
    private int flag;
    private String token;

    /**
     * The token is only meaningful when the flag reports success.
     */
    public LoginAdminResult(int flag, String token) {
        this.flag = flag;
        this.token = token;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
