package pt.opensoft.http;

import java.util.List;

/**
 * Interface a ser implementada numa resource de sessão que contêm as
 * informacões dos utilizadores. As aplicações podem ter vários tipos de
 * informações sobre a sessão e os donos destas aplicacões podem implementar
 * a sua interface.
 *
 */
public interface SessionUser2 {

    public String getSessionUserId();

    public String getNome();

    /**
     * This is a raw List, so the interface fixes no element type and callers must cast.
     */
    public List getProfiles();

    public boolean isEmpty();

}
