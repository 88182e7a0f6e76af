/* Stand-in for the unserved Baidu OCR SDK: AccessToken; a() = getAccessToken(). */
package b.a.c.a.d;

public class a_2 {
    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
