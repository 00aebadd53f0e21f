/*
 * Helper handed to the Velocity template as "util" and also used by StoredProcedureGenerator to
 * name and place output files. It holds the server name and the types table read by ParseDDL.
 * getJDBCType uses them to map a database type to a JDBC Types constant name, and getType then
 * maps that name to a Java type name. The other methods derive access modifiers from a parameter's
 * direction and format comment text.
 */
package pt.opensoft.dmo;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

import pt.opensoft.dbaccess.ParseDDL;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.SystemParameters;

public class StoredProcedureGeneratorUtil
{
    private static final String IN               = "in";
    private static final String OUT              = "out";
    private static final String PUBLIC           = "public";
    private static final String PROTECTED        = "protected";

    private static final String DECIMAL          = "Types.DECIMAL";
    private static final String INTEGER          = "Types.INTEGER";
    private static final String FLOAT            = "Types.FLOAT";
    private static final String NUMERIC          = "Types.NUMERIC";
    private static final String DATE             = "Types.DATE";
    private static final String ARRAY           = "Types.ARRAY";



    private static final int GETTER              = 1;
    private static final int SETTER              = 2;

    private static final int DEFAULT_COLUMN_WIDTH      = 80;
    private static final String DEFAULT_SEPARTOR       = " *";
    private static final int SMALL_COMMENT_SIZE        = 50;

    /**
     * Type table from ParseDDL.readTypes, passed with server to ParseDDL.getJdbcType; neither
     * field is changed after construction.
     */
    private Hashtable types;
    private String server;


    protected  StoredProcedureGeneratorUtil(String server, Hashtable types)
    {
        this.types = types;
        this.server = server;
    }


    public String firstToUp(String name)
    {
        // "proc" becomes "Proc"; an empty name throws StringIndexOutOfBoundsException from
        // charAt(0).
        return new StringBuffer().append((""+ name.charAt(0)).toUpperCase ()).append(name.substring(1)).toString();
    }


    public File convertJavaPath2File(File root, String package_)
    {
        File directoryWork=  root;
        // Each dot-separated part becomes one nested directory, so "a.b.c" under root gives
        // root/a/b/c, and an empty package returns root unchanged. The directories are only named
        // here, not created on disk.
        StringTokenizer tokenizer = new StringTokenizer(package_, "."); // NOI18N

        while(tokenizer.hasMoreTokens())
        {
            directoryWork = new File(directoryWork, tokenizer.nextToken());
        }

        return directoryWork;
    }

    public String getType(String type)
    {
        // The JDBC constant name is compared with each known one; for example, a type mapped to
        // "Types.NUMERIC" yields "long". An ARRAY type keeps its database type name as the Java
        // type. Any unmatched mapping, including null, falls back to "String".
        String typeJDBC = getJDBCType (type);
        if (INTEGER.equals(typeJDBC))
            return "int";

        if (FLOAT.equals(typeJDBC))
            return "float";

        if (DECIMAL.equals(typeJDBC))
            return "Number";

        if (NUMERIC.equals(typeJDBC))
            return "long";

        if (DATE.equals(typeJDBC))
            return "DateTime";
        if(ARRAY.equals(typeJDBC))
        	return type;
            

        //default type
        return "String" ;
    }

    public String getJDBCType(String type)
    {
        return ParseDDL.getJdbcType(types, server, type);
    }

    public String getGetterAccess(String type)
    {
        return getAccessModifier (type, GETTER);
    }


    public String getSetterAccess(String type)
    {
        return getAccessModifier (type, SETTER);
    }

    /**
     * An "in" parameter gets a protected getter and an "out" parameter gets a protected setter,
     * both matched ignoring case; every other direction or accessor kind gets public.
     */
    private String getAccessModifier(String parameterType, int type)
    {
        if (IN.equalsIgnoreCase(parameterType) && GETTER == type)
            return PROTECTED;
        
        if (OUT.equalsIgnoreCase(parameterType) && SETTER == type)
            return PROTECTED;
        
        return PUBLIC;
    }

    public String formatComment(String comment)
    {
        return formatComment (comment, DEFAULT_SEPARTOR, DEFAULT_COLUMN_WIDTH);
    }

    public String formatComment(String comment, String separator)
    {
        return formatComment (comment, separator, DEFAULT_COLUMN_WIDTH);
    }

    public String formatComment(String comment, String separator, int columnWidth)
    {
        // Passes the text, the platform line separator followed by separator, and the width to
        // StringUtil.insertSeparator, so with the defaults each continued line starts with " *".
        return StringUtil.insertSeparator(comment, SystemParameters.LINE_SEPARATOR + separator, columnWidth);
    }


    public String smallComment(String comment)
    {
        // Texts over 50 characters are cut to their first 50 and get "..." appended, so a
        // 60-character comment becomes 53 characters; null, empty and short texts are returned as
        // given.
        if (!StringUtil.isEmpty(comment) && comment.length () > SMALL_COMMENT_SIZE)
            return comment.substring(0, SMALL_COMMENT_SIZE) + "...";
        return comment;
    }


}
