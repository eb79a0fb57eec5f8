/*
 * Panel that sends the current configuration to the mux as main or backup, opens the
 * backup-conditions window, and uploads the main or backup configuration back. Each send runs the
 * cross-table apply and rack applyFunction(0) first, then gives SendMainBackup to ProgressBar with
 * a type of 0 for main or 1 for backup. Each upload calls ClearCfg.run and then ReceiveMainBackup,
 * and AfterUploadAdapter reloads station data and descriptions when the result is "OK". start()
 * shows the buttons only when Mux.backupMode is set, and otherwise shows a firmware notice.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BackupCfg extends JPanel implements ConfigurationStart{

    /**
     * These buttons are static, so every BackupCfg instance shares the same button objects.
     */
    static JButton main=new JButton("Send configuration as Main");
    static JButton backup=new JButton("Send configuration as Backup ");
    static JButton cond=new JButton("Backup conditions");

    static JButton rmain=new JButton("Upload Main configuration");
    static JButton rbackup=new JButton("Upload Backup configuration");

    private JPanel buttonPane=new JPanel();
    JPanel infoPane=new JPanel();

    /**
     * Any exception from jbInit is printed and swallowed, so the constructor itself never throws.
     */
    public BackupCfg() {

        try
        {

            jbInit();
        }
        catch(Exception ex)
        {

            ex.printStackTrace();

        }
    }

    private void jbInit() throws Exception
    {

        setLayout(new FlowLayout(FlowLayout.CENTER,10,10));

        buttonPane.setLayout(new BoxLayout(buttonPane,BoxLayout.Y_AXIS));

        buttonPane.add(main);
        buttonPane.add(Box.createVerticalStrut(10));
        buttonPane.add(backup);
        buttonPane.add(Box.createVerticalStrut(10));
        buttonPane.add(cond);

        buttonPane.add(Box.createVerticalStrut(30));	
        buttonPane.add(rmain);
        buttonPane.add(Box.createVerticalStrut(10));
        buttonPane.add(rbackup);

        main.addActionListener(new SendCfg_main_actionAdapter());
        backup.addActionListener(new SendCfg_backup_actionAdapter());
        cond.addActionListener(new SendCfg_cond_actionAdapter());

        rmain.addActionListener(new ReadCfg_main_actionAdapter());
        rbackup.addActionListener(new ReadCfg_backup_actionAdapter());

        add(buttonPane);

        JLabel bc=new JLabel("This function requires firmware upgrade");
        infoPane.add(bc);
        // Hidden at first; start() decides which of the two panes is shown.
        infoPane.setVisible(false);
        add(infoPane);

    }

    /**
     * Applies cross-table and rack changes, then runs a Download over 0..0x1f in blocks of 128,
     * with BackupCfg_PostSend_Adapter handling completion.
     */
    public void jButton1_actionPerformed(ActionEvent e) {
        Mux.crossTable.applyButton_actionPerformed();
        Mux.rack.applyFunction(0);
        ProgressBar.go(new Download(0,0x1f,128), new BackupCfg_PostSend_Adapter());
    }

    /**
     * Shows exactly one of the two panes, depending on Mux.backupMode.
     */
    public void start(){
        buttonPane.setVisible(Mux.backupMode);
        infoPane.setVisible(!Mux.backupMode);
    }

    class SendCfg_main_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            Mux.crossTable.applyButton_actionPerformed();
            Mux.rack.applyFunction(0);
            int start = 0;
            int end =  0x1f;
            int block = 128;
            // The last argument selects the target: 0 for main here, while the backup button
            // passes 1. No completion listener is given.
            ProgressBar.go(new SendMainBackup(start, end, block,0),null);
        }
    }

    class ReadCfg_main_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            int start = 0;
            int block = 128;
            ClearCfg.run();
            // The type 0 passed to ReceiveMainBackup and to AfterUploadAdapter must match, because
            // the adapter picks the description file from it.
            ProgressBar.go(new ReceiveMainBackup(start, 0x20, block,0),new AfterUploadAdapter(0));
        }
    }

    class SendCfg_cond_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            // invokeLater defers building the conditions window to a later pass of the
            // event-dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Backup.createAndShowGUI();
                }
            });
        }
    }

    class SendCfg_backup_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            Mux.crossTable.applyButton_actionPerformed();
            Mux.rack.applyFunction(0);
            int start = 0;
            int end =  0x1f;
            int block = 128;
            ProgressBar.go(new SendMainBackup(start, end, block,1),null);
        }
    }

    class ReadCfg_backup_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            int start = 0;
            int block = 128;
            ClearCfg.run();
            ProgressBar.go(new ReceiveMainBackup(start, 0x20, block,1),new AfterUploadAdapter(1));
        }
    }

    /**
     * type is 0 after a main upload and 1 after a backup upload; it only changes the description
     * file name.
     */
    class AfterUploadAdapter implements ActionListener {

        int type;

        AfterUploadAdapter(int type){
            this.type=type;
        }

        public void actionPerformed(ActionEvent e) {

            // Does nothing unless the action command is "OK".
            if (e.getActionCommand()== "OK"){
                // The station name and type are read from the uploaded configuration at offsets
                // 3991 and 3913.
                InitRack.sationName= Mux.getStringFromCfg(3991);
                InitRack.sationType= Mux.getStringFromCfg(3913);

                // Sending is allowed again for every board and for the cross table.
                for(int ii=0;ii<Mux.allowSendingBrdVar.length;ii++)
                    Mux.allowSendingBrdVar[ii]=true;
                Mux.allowSendingCross(true);



                String filePathDescr="";
                String ss;
                if (type==1)
                    ss="b";
                else
                    ss="";
                // The file name is the station number masked to its low 9 bits, plus "b" for a
                // backup, plus ".dsc". For example, station 0x205 with type 1 gives "5b.dsc". When
                // the station number is 0, the name stays empty and only the directory and
                // separator are passed.
                if (Upload.selfStationNumber!=0)
                    filePathDescr=Integer.toString(Upload.selfStationNumber&0x1ff)+ss+".dsc";

                Mux.descriptions.readFromFile(Mux.dirForCfgFiles +
                        File.separatorChar  +  filePathDescr);

            }

        }
    }

}
