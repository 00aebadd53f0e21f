package pt.prirotia.taxClient.v2008.common.gui;

/**
 * Quem acolhe a janela da declaração (a moldura autónoma ou a página): mostra o título
 * e é dono dos diálogos.
 */
public interface Titleable {

    public void setTitle(String title);

    public String getTitle();
}
