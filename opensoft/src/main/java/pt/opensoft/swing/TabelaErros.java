package pt.opensoft.swing;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import pt.opensoft.field.ErrorHandler;

/**
 * Um notificador de erros em tabela modelo de tabelas.<br> Dever-se-á registar este
 * no respectivo validador, como notificador principal e/ou secundario, de forma a poder
 * ver as mensagens devolvidas ou levantadas pelo validador.<br> <br> Este tem podem
 * notificar vários erros. Dever-se-á, para efeitos desta notificação de multiplos erros,
 * associar este a listener <code>MouseListener</code>.
 *
 * @see javax.swing.JTable @see javax.swing.event.MouseListener @see
 *      javax.swing.JScrollPane
 */
public class TabelaErros extends JScrollPane implements ErrorHandler {
    /**
     * Reference to table model.
     */
    protected TabelaErrosModel model;
    /**
     * Reference to error table.
     */
    protected JTable table;

    /**
     * Cria o notificador de erros, com barras de deslocamento apresentadas apenas
     * quando necessário.
     */
    public TabelaErros() {
        super(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
        model = new TabelaErrosModel();
        table = new JTable(model);
        // Must come before any error is added, because the model's row-height handling uses the
        // table.
        model.setTable(table);
        // All error state lives in the model; this pane only delegates to it.
        super.setViewportView(table);
    }

    /**
     * Limpa as mensagens de erro acumuladas.
     */
    public void clear() {
        model.clear();
    }

    /**
     * "Lança" um erro, ou seja notifica o erro ao utilizdor.
     *
     * @param error O erro a notificar.
     */
    public void error(Object error) {
        model.error(error);
    }

    /**
     * Obtém a mensagem de erro no índice indicado.
     *
     * @param index O índice do erro.
     */
    public Object getError(int index) {
        return model.getError(index);
    }

    /**
     * Obtém as mensagens de erro acumuladas.
     */
    public Vector getErrors() {
        return model.getErrors();
    }

    /**
     * Obtém o máximo de erros a acumular.
     */
    public int getMaxErrrors() {
        return model.getMaxErrrors();
    }

    /**
     * Modifica o máximo de erros a acumular.
     *
     * @param max O máximo de erros a acumular.
     */
    public void setMaxErrors(int max) {
        model.setMaxErrors(max);
    }
}
