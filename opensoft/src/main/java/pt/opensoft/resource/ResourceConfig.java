/*
 * Turns flat Parameters into the property files that ResourceManager and the dispensers read back,
 * and parses the name=value pairs those files hold. resourceManagerConfig writes
 * ResourceManager.properties with one line per resource listed in resource.manager.use, then calls
 * resourceConfig to write that resource's own file, which has one line per instance. Per-resource
 * keys such as resource.<name>.maxWaiters take precedence over the global resource.* keys.
 * fromNameValueString is the reverse step and splits one such value into a Record.
 */
package pt.opensoft.resource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import pt.opensoft.field.Record;
import pt.opensoft.text.StringAppender;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.NumberUtil;
import pt.opensoft.util.Parameters;

/**
 * Resource configuration utilities
 *
 */
public class ResourceConfig {

  /**
   * Separates the name=value pairs within one property value.
   */
  private static String dataSeparator = "&";
  /**
   * Separates a name from its value inside one pair.
   */
  private static String fieldSeparator = "=";

  private ResourceConfig() {
  }

  /**
   * Output the configuration files in a folder given by the parameters
   * @param configRoot folder to output the configuration files
   * @param parameters Instance with the resource properties
   * @throws IOException if it was not possible to access or write to files
   */
  public static void generate(String configRoot, Parameters parameters) throws IOException {
    resourceManagerConfig(configRoot, parameters);
  }

  /**
   * Output the configuration files in the current folder given by the parameters
   * @param parameters Instance with the resource properties
   * @throws IOException if it was not possible to access or write to files
   */
  public static void generate(Parameters parameters) throws IOException {
    resourceManagerConfig(".", parameters);
  }

  protected static void resourceManagerConfig(String configRoot, Parameters parameters)
          throws IOException {
    Vector resources = parameters.getVector("resource.manager.use");
    // With no resources listed, no file is written at all, not even an empty
    // ResourceManager.properties.
    if ((resources == null) || (resources.isEmpty())) {
      return;
    }
    FileWriter fwriter = new FileWriter(new File(configRoot, "ResourceManager.properties"));
    try {
      PrintWriter writer = new PrintWriter(fwriter, true);
      try {
        writer.println("# This file was generated on " + new DateTime());
        writer.println();
        for (int i = 0; i < resources.size(); i++) {
          String resource = (String) resources.get(i);
          String dispenser = parameters.getString("resource." + resource + ".dispenser");
          if (dispenser == null) {
            dispenser = parameters.getString("resource.dispenser");
          }
          String maxWaiters = parameters.getString("resource." + resource + ".maxWaiters");
          if (maxWaiters == null) {
            maxWaiters = parameters.getString("resource.maxWaiters");
          }
          // Produces lines such as db=type=X&maxWaiters=5, which ResourceManager parses back with
          // fromNameValueString.
          writer.print(resource + "=type=" + dispenser);
          if (maxWaiters != null) {
            writer.print(dataSeparator + "maxWaiters=" + maxWaiters);
          }
          writer.println();
          // Each listed resource gets its own <resource>.properties in the same folder.
          resourceConfig(configRoot, resource, parameters);
        }
      } finally {
        writer.close();
      }
    } finally {
      fwriter.close();
    }
  }

  protected static void resourceConfig(String configRoot, String resource, Parameters parameters)
          throws IOException {
    FileWriter fwriter = new FileWriter(new File(configRoot, resource + ".properties"));
    try {
      PrintWriter writer = new PrintWriter(fwriter, true);
      try {
        writer.println("# This file was generated on " + new DateTime());
        writer.println();
        String type = parameters.getString("resource." + resource + ".type");

        // -1 means "not set", so an explicit per-resource -1 also falls back to resource.version,
        // whose default is 0; priority works the same way.
        int version = parameters.getIntValue("resource." + resource + ".version", -1);
        if (version == -1) {
          version = parameters.getIntValue("resource.version", 0);
        }

        int priority = parameters.getIntValue("resource." + resource + ".priority", -1);
        if (priority == -1) {
          priority = parameters.getIntValue("resource.priority", 0);
        }

        StringAppender props = new StringAppender();
        // type, version and priority always come first, and each ends with a separator, so the
        // first extra property needs no leading one.
        props.append("type=").append(type).append(dataSeparator);
        props.append("version=").append(version).append(dataSeparator);
        props.append("priority=").append(priority).append(dataSeparator);

        Vector properties = parameters.getVector("resource." + resource + ".properties");
        for (int i = 0; properties != null && i < properties.size(); i++) {
          String name = (String) properties.get(i);
          String value = parameters.getString("resource." + resource + "." + name);
          if ( value != null ) {
            // If an earlier property had no value, this can produce "&&", which still parses
            // because StringTokenizer skips empty tokens.
            if ( i > 0 ) props.append(dataSeparator);
            props.append(name).append(fieldSeparator).append(value);
          }
        }

        int size = parameters.getIntValue("resource." + resource + ".size", 1);
        String id = parameters.getString("resource." + resource + ".id");
        // Every instance gets the same props; only the key differs, being id followed by the index
        // i formatted by NumberUtil using NumberUtil.size(size). With size 3, three lines are
        // written for indexes 0, 1 and 2.
        for (int i = 0; i < size; i++) {
          writer.print(id);
          writer.print(NumberUtil.toString(i, NumberUtil.size(size)));
          writer.print("=");
          writer.println(props);
        }

      } finally {
        writer.close();
      }
    } finally {
      fwriter.close();
    }
  }

  /**
   * Create a Record containing the parameters separated in the string
   * Ex: parameters1=value1&parameters2=value2
   *
   * @param recordName the name of the Record
   * @param data the name=value pairs separated by '&'
   */
  public static Record fromNameValueString(String recordName, String data) {
    Record record = new Record(recordName);
    // Adjacent or trailing '&' characters yield no empty tokens.
    StringTokenizer st = new StringTokenizer(data, dataSeparator);
    int index = 0;
    String name = "";
    String value = "";
    String token;
    while (st.hasMoreTokens()) {
      token = st.nextToken();
      // Splits at the first '=', so "url=a=b" gives name "url" and value "a=b".
      index = token.indexOf(fieldSeparator);
      if (index != -1) {
        name = token.substring(0, index);
        value = token.substring(index + 1);
        // Tokens without '=', or with an empty name or value, are silently dropped. Input with no
        // valid pairs returns an empty Record.
        if (!name.equals("") && !value.equals("")) {
          record.setValue(name, value);
        }
      }
    }
    return record;
  }

}
