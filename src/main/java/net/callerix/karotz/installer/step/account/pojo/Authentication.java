/*
 * Holder for the authentification element of the install service reply, with user, kid and kpsw
 * filled by XStream from attributes. toString prints all three, kpsw included, while AccountPanel
 * logs only the user value.
 */
package net.callerix.karotz.installer.step.account.pojo;

public class Authentication {

    String user;
    String kid;
    String kpsw;


    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getKid() {
        return this.kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public String getKpsw() {
        return this.kpsw;
    }

    public void setKpsw(String kpsw) {
        this.kpsw = kpsw;
    }

    @Override
    public String toString() {
        return "Authentication{" +
                "user='" + this.user + '\'' +
                ", kid='" + this.kid + '\'' +
                ", kpsw='" + this.kpsw + '\'' +
                '}';
    }

}
