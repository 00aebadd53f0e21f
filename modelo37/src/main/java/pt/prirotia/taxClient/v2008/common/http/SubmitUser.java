package pt.prirotia.taxClient.v2008.common.http;

/**
 * Quem assina uma submissão: o seu papel ("D" declarante, "TOC" técnico oficial de contas),
 * o NIF e a senha pedida no momento (nunca guardada).
 */
public class SubmitUser {

    private String id;

    private String nif;

    private String password;

    public SubmitUser(String id, String nif) {
        this.id = id;
        this.nif = nif;
    }

    public String getId() {
        return id;
    }

    public String getNif() {
        return nif;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
