package pt.opensoft.http;

/**
 * Interface a ser implementada numa resource de sessão que contem as informações
 * do utilizador. As aplicações podem ter vários tipos de informação sobre a sessão
 * e o criador da aplicação ê livre de definir a sua interface optando por esta,
 * ou não.
 *
 */
public interface SessionUser {

    /**
     * Shared key for the session user bean. Every reader and writer must use this exact name.
     */
    public static final String SESSION_USER_BEAN_NAME = "sessionUserBean";

    public void setUserid(String userid);

    public String getUserid();

    public void setNome(String nome);

    public String getNome();

    public void setProfile(String profile);

    public String getProfile();

    public boolean isEmpty();

}
