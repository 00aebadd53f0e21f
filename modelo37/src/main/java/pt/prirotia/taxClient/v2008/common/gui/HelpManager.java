package pt.prirotia.taxClient.v2008.common.gui;

import java.util.List;

import javax.swing.JComponent;

/**
 * O painel de ajuda e de erros mostrado ao lado dos formulários.
 */
public abstract class HelpManager {

    protected DeclaracaoTreeModel _declaracao;

    protected CardLayoutManager _cardLayoutManager;

    protected HelpManager(DeclaracaoTreeModel declaracao) {
        _declaracao = declaracao;
    }

    public void setCardLayoutManager(CardLayoutManager clm) {
        _cardLayoutManager = clm;
    }

    public abstract JComponent getComponent();

    /** Ajuda de preenchimento do último quadro que teve o foco, ou a página inicial do formulário. */
    public abstract void showHelp();

    /** Lista os erros (DeclError) como ligações para os seus campos; uma lista vazia limpa o painel. */
    public abstract void showErrors(List errors);
}
