/*
 * Root object of the install service reply. XStream sets version from an attribute and
 * authentication from the nested authentification element. Either field stays null when the reply
 * omits it, which AccountPanel checks before reading the user.
 */
package net.callerix.karotz.installer.step.account.pojo;

public class KarotzAuth {
    
    String version;

    Authentication authentication;

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Authentication getAuthentication() {
        return this.authentication;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public String toString() {
        return "KarotzAuth{" +
                "version='" + this.version + '\'' +
                ", authentication=" + this.authentication +
                '}';
    }
}
