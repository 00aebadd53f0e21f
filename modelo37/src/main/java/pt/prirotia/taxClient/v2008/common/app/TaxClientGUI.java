/*
 * Builds the window of one declaration. The constructor calls the subclass hooks in a fixed order:
 * parameters first, then the declaration model, help manager, card layout, form panel and tree,
 * then the action lists. It lays these out as a menu bar and toolbar on top, with the forms beside
 * the help panel and an optional left panel. The file, functions and help lists feed both the
 * menus and the toolbar. Once the layout is done, each NewFileAction among the file actions starts
 * a declaration, and a read-only flag in the initial values sends those three groups to
 * disableActionsWhenReadOnly.
 */
package pt.prirotia.taxClient.v2008.common.app;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.EnhancedToolBar;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.TitledPanel2;
import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.ListMap;
import pt.prirotia.taxClient.v2008.common.gui.AnexosMenu;
import pt.prirotia.taxClient.v2008.common.gui.CardLayoutManager;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.FormPanel;
import pt.prirotia.taxClient.v2008.common.gui.FormTree;
import pt.prirotia.taxClient.v2008.common.gui.HelpManager;
import pt.prirotia.taxClient.v2008.common.gui.Titleable;
import pt.prirotia.taxClient.v2008.common.gui.actions.NewFileAction;

/**
 * A janela de uma declaração: menus Ficheiro, Funções e Ajuda com a barra de ferramentas,
 * os formulários e o painel de ajuda. Cada declaração dá as suas acções, formulários e
 * ajuda através dos métodos que redefine; o construtor chama-os por esta ordem.
 */
public abstract class TaxClientGUI extends JPanel {

    protected Titleable _parent;

    protected Map _initialValues;

    protected DeclaracaoTreeModel _currentDeclaration;

    public TaxClientGUI(Titleable parent, Map initialValues) {
        super(new BorderLayout());
        _parent = parent;
        _initialValues = initialValues;

        // These hooks run from inside the superclass constructor, so a subclass's own field
        // initializers have not run yet; the hooks must not rely on those fields.
        initUIParameters();
        setErrorsParameters();
        setFormParameters();
        // The uncaught-exception handler is JVM-wide, so it catches failures from every thread,
        // not only from this window.
        installEventExceptionHandler();
        // With no parent, no title is set and the rest of the build goes on unchanged.
        if (_parent != null)
            _parent.setTitle(getAppTitle() + " " + getAppVersion());

        _currentDeclaration = new DeclaracaoTreeModel();
        _currentDeclaration.setId(getTax());
        HelpManager hm = getHelpManager();
        CardLayoutManager clm = createCardLayoutManager(_currentDeclaration, hm);
        // The help manager receives the card layout before the form panel and tree are built on
        // top of it.
        hm.setCardLayoutManager(clm);
        FormPanel fp = createFormPanel(clm);
        FormTree tree = new FormTree(_currentDeclaration, clm);

        ListMap file = createActionsFile(_currentDeclaration);
        ListMap funcoes = createFuncoesActions(hm);
        ListMap novo = createNovoAnexoActions();
        ListMap apagar = createDeleteAnexosAction(tree);
        ListMap ajuda = createHelpAction(hm);
        // The Anexos menu is built from the same new-form and delete lists that go to the left
        // panel's toolbar.
        AnexosMenu anexos = createAnexosMenu(tree, novo, apagar);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(createMenu("Ficheiro", file));
        menuBar.add(createMenu("Funções", funcoes));
        // A null Anexos menu is simply left out of the menu bar.
        if (anexos != null)
            menuBar.add(anexos);
        menuBar.add(createMenu("Ajuda", ajuda));
        EnhancedToolBar toolBar = new EnhancedToolBar(SwingConstants.HORIZONTAL);
        // Only these three groups reach the main toolbar, in this order. A separator goes between
        // groups but not before the first, so 2 file actions, 1 function and 1 help action give A
        // B | C | D.
        ListMap[] groups = {file, funcoes, ajuda};
        for (int g = 0; g < groups.length; g++) {
            if (g > 0)
                toolBar.addSeparator();
            for (int i = 0; i < groups[g].size(); i++)
                toolBar.add((Action) groups[g].getElement(i));
        }
        JPanel top = new JPanel(new BorderLayout());
        top.add(menuBar, BorderLayout.NORTH);
        top.add(toolBar, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);

        // Each delete action must be an EnhancedAction, or the cast here fails.
        EnhancedAction[] right = new EnhancedAction[apagar.size()];
        for (int i = 0; i < right.length; i++)
            right[i] = (EnhancedAction) apagar.getElement(i);
        TitledPanel2 left = getLeftPanel(createLeftPanelToolbar(novo, right, getPanelsOrientation(), SwingConstants.BOTTOM));
        JSplitPane center = new JSplitPane(getPanelsOrientation(), fp, hm.getComponent());
        // On resize, the form panel takes three quarters of the extra space and the help panel one
        // quarter.
        center.setResizeWeight(0.75);
        // A null left panel leaves the form and help split alone in the centre.
        if (left != null)
            add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, center), BorderLayout.CENTER);
        else
            add(center, BorderLayout.CENTER);

        // This runs after the whole layout is built, once for every NewFileAction found among the
        // file actions.
        for (int i = 0; i < file.size(); i++) {
            if (file.getElement(i) instanceof NewFileAction)
                ((NewFileAction) file.getElement(i)).newDeclaration();
        }
        if (_initialValues != null && hasReadOnlyFlag(_initialValues)) {
            // Keys are group.index, so the first Funções action is "1.0"; the new-form and delete
            // actions are not included.
            ListMap all = new ListHashMap();
            for (int g = 0; g < groups.length; g++)
                for (int i = 0; i < groups[g].size(); i++)
                    all.put(g + "." + i, groups[g].getElement(i));
            disableActionsWhenReadOnly(all);
        }
    }

    private static JMenu createMenu(String name, ListMap actions) {
        JMenu menu = new JMenu(name);
        menu.addMenuListener(new MenuListener() {
            // A menu takes no focus: clearing it makes the field being typed in hand its value
            // to the declaration before the chosen action runs.
            public void menuSelected(MenuEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        // Menu items follow the order of the list.
        for (int i = 0; i < actions.size(); i++)
            menu.add((Action) actions.getElement(i));
        return menu;
    }

    /**
     * Os erros não tratados dos eventos chegam a handleEventException: pela propriedade
     * sun.awt.exception.handler dos ambientes antigos e pelo tratador de excepções não apanhadas.
     */
    private void installEventExceptionHandler() {
        // The property holds the class name that getEventExceptionHandler returns.
        System.setProperty("sun.awt.exception.handler", getEventExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                // Throwables that are not Exceptions, such as Errors, are only printed.
                if (e instanceof Exception)
                    handleEventException((Exception) e);
                else
                    e.printStackTrace();
            }
        });
    }

    /** Os valores por omissão da janela (cores do UIManager, por exemplo). */
    protected void initUIParameters() {
        // For an internal version "v2008", this loads "/v2008/taxClient-gui.properties".
        GUIParameters.load("/" + getInternalVersion() + "/taxClient-gui.properties");
    }

    protected abstract ListMap createActionsFile(DeclaracaoTreeModel declaracaoGUI);

    protected abstract ListMap createFuncoesActions(HelpManager helpManager);

    protected abstract ListMap createNovoAnexoActions();

    protected abstract ListMap createDeleteAnexosAction(FormTree tree);

    protected abstract ListMap createHelpAction(HelpManager helpManager);

    protected abstract CardLayoutManager createCardLayoutManager(DeclaracaoTreeModel declaracao, HelpManager helpManager);

    protected abstract FormPanel createFormPanel(CardLayoutManager cardLayoutManager);

    /**
     * May return null, in which case the window has no Anexos menu.
     */
    protected abstract AnexosMenu createAnexosMenu(FormTree tree, ListMap actionsNovoAnexo, ListMap actionsDeleteAnexo);

    protected abstract String getAppTitle();

    protected abstract String getAppVersion();

    protected abstract String getInternalVersion();

    protected abstract String getTax();

    public abstract void disableActionsWhenReadOnly(ListMap actions);

    protected abstract void setErrorsParameters();

    protected abstract void setFormParameters();

    protected abstract String getEventExceptionHandler();

    protected abstract void handleEventException(Exception e);

    protected abstract int getPanelsOrientation();

    protected abstract EnhancedToolBar createLeftPanelToolbar(ListMap leftAlignedActions, EnhancedAction[] rightAlignedActions, int orientation, int textOrientation);

    /**
     * May return null, in which case no left panel is added.
     */
    protected abstract TitledPanel2 getLeftPanel(EnhancedToolBar toolbar);

    protected abstract boolean hasReadOnlyFlag(Map initialValues);

    protected abstract HelpManager getHelpManager();
}
