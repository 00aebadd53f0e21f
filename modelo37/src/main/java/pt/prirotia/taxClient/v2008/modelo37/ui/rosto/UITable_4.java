package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_4;
import pt.opensoft.swing.base.NIF_Field;

/**
 * Table for Modelo 37 - Rosto (UI Layer).
 * 
 * Fields:
 * [Q04] NIF do Contabilista Certificado
 */
public class UITable_4 extends pt.opensoft.swing.base.UITable
{
    
    protected Table_4 data;
    
    public NIF_Field fQ04_TOC;

    
    /**
     * Public constructor.
     */
    public UITable_4 (pt.opensoft.swing.base.Form parent, Table_4 data, boolean readOnlyFlag)
    {
        super(parent, " Identificação do CC ", " 4 ");
        
        this.data = data;
        
        // Initialize all fields
        initializeFields(readOnlyFlag);
        
        
        this.setLayout(new BorderLayout());
        
        
        // Header
        this.add(buildHeader(), BorderLayout.NORTH);
        
        
        // Main section
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new LineBorder(Color.BLACK));
        
        
        GridBagConstraints c = new GridBagConstraints();
        // Components keep their preferred size; GridBagLayout copies c on every add, so it is safe
        // to reuse.
        c.fill = GridBagConstraints.NONE;
        
        mainPanel.setLayout(new GridBagLayout());
        
        
        
        // The weighted empty labels in columns 0 and 4 share spare width equally and centre the
        // columns between them.
        setConstraints(c, 0, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        setConstraints(c, 1, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(fQ04_TOC.label, c);
        
        // Number and input are separate cells of the main grid. The spacing values on their facing
        // sides are 0 where the other cells use 5, so the two sit next to each other.
        setConstraints(c, 2, 0, 1, 1, 0.0D, 0.0D, 5, 0, 5, 5, GridBagConstraints.VERTICAL);
        mainPanel.add(fQ04_TOC.num, c);
        setConstraints(c, 3, 0, 1, 1, 0.0D, 0.0D, 0, 5, 5, 5, GridBagConstraints.NONE);
        mainPanel.add(fQ04_TOC.component, c);
        
        addFocusHook("fQ04_TOC", fQ04_TOC.getFocusableComponent());

        
        // The spacer moves to column 4 because label, number and input take columns 1 to 3.
        setConstraints(c, 4, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        // The filler row takes spare height and keeps the field row at the top.
        setConstraints(c, 0, 1, 1, 1, 1.0D, 1.0D);
        mainPanel.add(new JPanel(), c);
        
        
        this.add(mainPanel);
        // End of Main section
        
        
        
        fillDependencies();
        
        updateView();
        
        // Listeners come after updateView, so loading the NIF from data does not reach the focus
        // handler.
        addListeners();
    }

    
    /**
     * Initialize all the fields.
     */
    protected void initializeFields(boolean readOnlyFlag)
    {
        fQ04_TOC = new NIF_Field("NIF do Contabilista Certificado", "4");
        

    }
    
    /**
     * Add listeners to all the fields.
     */
    protected void addListeners()
    {
        fQ04_TOC.addFocusListener(this);
        
    }
    
    /**
     * Update the data with the values in the UI fields.
     */
    protected final void updateData()
    {
        // An empty field only clears the presence flag; the stored NIF is left in place but marked
        // absent.
        if (!fQ04_TOC.isEmpty())
        {
            data.setFQ04_TOC(fQ04_TOC.getValue());
        }
        else
        {
            data.hasFQ04_TOC = false;
        }
        
    }
    
    /**
     * Update all the crossbindings between fields of different tables.
     */
    protected void updateCrossBindings()
    {
        updateCrossBindings(null);
    }

    /**
     * Update all the crossbindings between fields of different tables.
     * 
     * @param component
     *            The component causing the cross-binding update.  
     */
    protected void updateCrossBindings(JComponent component)
    {

        
    }    
    
    /**
     * Update the UI fields with the values in the data.
     */
    protected final void updateView()
    {
        if (data != null)
        {
            
            if (data.hasFQ04_TOC)
            {
                fQ04_TOC.setValue(data.getFQ04_TOC());
            }
            else
            {
                // Resetting on an absent value stops an earlier NIF from remaining on screen.
                fQ04_TOC.reset();
            }
            
            
            
        }
        else
        {
            return;
        }

        
    }
    
    /**
     * Apply all validations and behaviour to this table.
     */
    protected final void applyValidationsAndBehaviour()
    {
        
    }
    
    /**
     * Fill all dependencies between tables in the table's data.
     */
    void fillDependencies() 
    {

    }
    
    
    
    public Object getData()
    {
        return this.data;
    }
    
    public void setData(Object newData)
    {
        // Anything but a Table_4 throws ClassCastException. The view is not refreshed here.
        this.data = (Table_4)newData;
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        super.actionPerformed(e);


    }
    
    
}
