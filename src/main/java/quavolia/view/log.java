/*
 * Shows a Swing window that reads a firewall log file and lists its packet lines in a sortable
 * table. The open button picks a file through a chooser, and the refresh button rereads the path
 * left or typed in the text field. Both go through loadfile, which reads every line with loadFile,
 * clears the table and adds one row per line containing "IN=". Fields of each row are cut out
 * partly inline and partly by the shared entity instance, whose parser methods overwrite its
 * fields on each call.
 */
package quavolia.view;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import quavolia.entity.entity;

public class log extends JFrame {
    /**
     * One parser reused for every line; each returned value goes straight into the row being
     * built, so its overwritten fields never carry into another row.
     */
    entity e = new entity();
    logview v;
    /**
     * Tail of the current line from "OUT=" onward, reassigned for each line before the OUT column
     * is cut from it.
     */
    private String out;
    private JDesktopPane desk;
    private JButton jButton1;
    private JButton jButton2;
    private JInternalFrame jInternalFrame1;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JTextField log;

    
     public log() {
          initComponents();
    }
     
     
    /**
     * Builds the text field, both buttons and a desktop pane holding one internal frame with the
     * scrolling table, then lays them out with GroupLayout and sizes the window with pack.
     */
    private void initComponents() {

        log = new JTextField();
        jLabel1 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        desk = new JDesktopPane();
        jInternalFrame1 = new JInternalFrame();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jLabel1.setText("log file ");

        jButton1.setText("open");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Refresh");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jInternalFrame1.setClosable(true);
        jInternalFrame1.setIconifiable(true);
        jInternalFrame1.setMaximizable(true);
        jInternalFrame1.setResizable(true);
        jInternalFrame1.setTitle("Logviewer linux iptables");
        jInternalFrame1.setAutoscrolls(true);
        jInternalFrame1.setInheritsPopupMenu(true);
        jInternalFrame1.setOpaque(true);
        jInternalFrame1.setVisible(true);

        // Clicking a header sorts rows; column 0 is declared Integer below, so serial numbers sort
        // numerically rather than as text.
        jTable1.setAutoCreateRowSorter(true);
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Sr no", "Date/time","prefix", "IN INTERFACE", "OUT INTERFACE", "MAC ADDESS", "SOURCE IP", "DEST IP", "SPT", "DPT", "PROTOCOL", "WINDOW"
            }
        ) {
            // One entry per column, so this and canEdit must stay in step with the twelve headers
            // above and with the row arrays built in loadfile.
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.String.class,java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            // Every cell is read-only whatever the row.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(jTable1);

        GroupLayout jInternalFrame1Layout = new GroupLayout(jInternalFrame1.getContentPane());
        jInternalFrame1.getContentPane().setLayout(jInternalFrame1Layout);
        jInternalFrame1Layout.setHorizontalGroup(
            jInternalFrame1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 748, Short.MAX_VALUE)
            .addGroup(jInternalFrame1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jInternalFrame1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 728, Short.MAX_VALUE)
                    .addContainerGap()))
        );
        jInternalFrame1Layout.setVerticalGroup(
            jInternalFrame1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 512, Short.MAX_VALUE)
            .addGroup(jInternalFrame1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jInternalFrame1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE)
                    .addContainerGap()))
        );

        jInternalFrame1.setBounds(20, 20, 730, 440);
        desk.add(jInternalFrame1, JLayeredPane.DEFAULT_LAYER);
        // Maximizing can be vetoed; a veto only prints its trace and leaves the frame at the
        // bounds set above.
        try {
            jInternalFrame1.setMaximum(true);
        } catch (PropertyVetoException e1) {
            e1.printStackTrace();
        }

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(8, 8, 8)
                .addComponent(log, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton2)
                .addContainerGap())
            .addComponent(desk, GroupLayout.DEFAULT_SIZE, 758, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(log, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1)
                    .addComponent(jButton2)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(desk, GroupLayout.PREFERRED_SIZE, 543, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }                       

    /**
     * Failures while opening are logged at SEVERE and not shown in the window.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {                                         
        
         try {
             open();
         } catch (FileNotFoundException ex) {
             Logger.getLogger(log.class.getName()).log(Level.SEVERE, null, ex);
         } catch (IOException ex) {
             Logger.getLogger(log.class.getName()).log(Level.SEVERE, null, ex);
         }
    }                                        

    /**
     * Rereads whatever path is in the field. loadFile catches read errors itself and returns null;
     * an empty field makes it throw IllegalArgumentException, which these catch blocks do not
     * cover.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {                                         
        
        try {
            loadfile(log.getText());
        } catch (FileNotFoundException ex) {
            Logger.getLogger(log.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(log.class.getName()).log(Level.SEVERE, null, ex);
        }
           
    }                                        
 
    /**
     * Asks for a file, loads it into the table, then writes its path into the field so Refresh can
     * reload it.
     */
    void open() throws FileNotFoundException, IOException {
         // The chooser is parented to this new frame, which is never made visible; the string is
         // only that frame's title.
         JFrame f1 = new JFrame("D:\\Documents and Settings\\sampleuser\\Desktop");
        JFileChooser chooser = new JFileChooser();
        
          // Cancel or close leaves the table and the field as they were.
          if (chooser.showOpenDialog(f1) != JFileChooser.APPROVE_OPTION)
          {
              System.out.println("plz provide the path");
              return;
          }
          loadfile(chooser.getSelectedFile().getPath());
         
          // Set after loading, so the field changes only once a file has been chosen.
          log.setText(chooser.getSelectedFile().getPath());
           
    }

     /**
      * Returns every line of the file in order without line terminators. A missing file, any read
      * error, or ready() reporting no data gives null after printing the exception; a null or
      * empty name throws IllegalArgumentException instead.
      */
     public static ArrayList loadFile(String fileName) throws FileNotFoundException, IOException {
      if ((fileName == null) || (fileName.equals(""))) {
          throw new IllegalArgumentException();
        }
       ArrayList file = new ArrayList();
       try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
          // ready() is false when no data can be read yet, as for an empty file, so the thrown
          // IOException lands in the catch below and the method returns null.
          if (!in.ready()) {
            throw new IOException();
          }
       String line ;
         while ((line = in.readLine()) != null) {
             file.add(line);
          }
          return file;
        } catch (IOException e) {
            System.out.println(e);
        }
     return null;
  }
    
  void loadfile( String file ) throws FileNotFoundException, IOException{
      
      ArrayList lines=loadFile(file);
      
      
      // removeAll drops child components of the table, not its rows; setRowCount(0) is what clears
      // earlier rows on every load, before the null check below.
      DefaultTableModel model =(DefaultTableModel) jTable1.getModel();
      jTable1.removeAll();
      model.setRowCount(0);
      // An empty or unreadable file, given as null, leaves the table empty.
      if (lines == null) {
          return;
      }
     
      // i is the zero-based index of the line in the file, not a count of rows, so lines skipped
      // below leave gaps in the Sr no column.
      for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
              // Only lines with "IN=" become rows, and the inline cuts below also need "OUT=" to
              // follow it.
              if(line.contains("IN="))
              {
          
       // Each piece starts at its key, so the parser's end-at-first-space cut lands right after
       // that value. This one starts at "OUT=", and getmac still finds "MAC=" inside it. A missing
       // key from SRC= to PROTO= gives the whole line, where the parser finds no key and yields " ".
       String mac = line.substring(line.indexOf("OUT="));
      String  src = line.substring(Math.max(0, line.indexOf("SRC=")));
       String  dst = line.substring(Math.max(0, line.indexOf("DST=")));
      String   spt = line.substring(Math.max(0, line.indexOf("SPT=")));
       String  dpt = line.substring(Math.max(0, line.indexOf("DPT=")));
       String  pt = line.substring(Math.max(0, line.indexOf("PROTO=")));
         
           // Cut again for the OUT column: the value runs from index 4 to the first space, so
           // "OUT=eth1 MAC=" gives "eth1" and an empty "OUT= MAC=" gives an empty string.
           out = line.substring(line.indexOf("OUT="));
          
               // the first 15 characters of a syslog line hold the timestamp
               if(line.contains("IN=") &&  line.contains("WINDOW="))
              {
                   String win = line.substring(line.indexOf("WINDOW="));
                   
            // Columns follow header order: line index, the 15-character timestamp, the text
            // between "kernel: " and "IN=" as prefix, and the IN value cut inline up to the space
            // before "OUT=", then OUT and the parser results. Without "kernel: ", indexOf gives -1
            // and the prefix starts at index 7.
            Object[] row = {i, line.substring(0,15),line.substring(line.indexOf("kernel: ") + 8, line.indexOf("IN=")),line.substring(line.indexOf("IN=")+3, line.indexOf("OUT=")-1),out.substring(out.indexOf("OUT=")+4, out.indexOf(" ")),e.getmac(mac),e.getsrc(src),e.getdst(dst),e.getspt(spt),e.getdpt(dpt),e.proto(pt),e.getwindow(win)};
                    model.addRow(row);
                    jTable1.repaint();
                 }
              else {
                 
            // Same row with a blank WINDOW cell, keeping twelve entries to match the model's
            // columns.
            Object[] row = {i, line.substring(0,15),line.substring(line.indexOf("kernel: ") + 8, line.indexOf("IN=")),line.substring(line.indexOf("IN=")+3, line.indexOf("OUT=")-1),out.substring(out.indexOf("OUT=")+4, out.indexOf(" ")),e.getmac(mac),e.getsrc(src),e.getdst(dst),e.getspt(spt),e.getdpt(dpt),e.proto(pt)," "};
                    model.addRow(row);
                    jTable1.repaint();
           }
        }
          }
  }                 
                                
    /**
     * Creates and shows the window on the event dispatch thread, where Swing components are meant
     * to be built.
     */
    public static void main(String args[]) {
             EventQueue.invokeLater(new Runnable() {

            public void run() {
                new log().setVisible(true);
            }
        });
    }
   
}
