package pt.opensoft.swing.base;

/**
 * Contentor de formulários (por exemplo o gestor das páginas da janela principal) a que
 * um <code>Form</code> pertence.
 */
public interface FormContainer {
}
