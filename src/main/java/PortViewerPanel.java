/*
 * Draws a parallel-port picture with 18 bit fields and 18 LEDs placed over it, plus two combo
 * boxes that choose the port (LPT1 or LPT2) and the data direction. Three background threads keep
 * the shared state consistent, each polling every 100 ms. UpdateParallel moves bits between the
 * static lptPort array and the chosen port through ParallelPort. SyncronizationOfAllElements
 * mirrors lptPort with the static Led and BitField state arrays, and SyncronizationOfInOut ties
 * bit 0 to the direction combo box and currentInOut. The threads are started last in the
 * constructor, after every component has been added.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import welvaza.ParallelPort;

public class PortViewerPanel extends JPanel{

    public static final int LPT1=1;
    public static final int LPT2=2;
    public static final boolean OUT=false;
    public static final boolean IN=true;

    /**
     * Read by UpdateParallel on each pass. The combo listener stores the selected index plus one,
     * so index 0 gives LPT1 (1) and index 1 gives LPT2 (2).
     */
    public static int currentLpt=LPT1;
    /**
     * Kept equal to bit 0 (index 0) of the LED and field arrays by SyncronizationOfInOut.
     */
    public static boolean currentInOut=OUT;
    /**
     * Entry order must match LPT1 and LPT2, because the listener derives the port constant from
     * the selected index.
     */
    private String[] lptNumber={"LPT1  378h","LPT2  278h"};
    /**
     * Index 0 maps to OUT and index 1 to IN, both in the listener and in SyncronizationOfInOut.
     */
    private String[] lptState={"Data Out","Data In"};
    private JComboBox lptNumberChoose=new JComboBox(lptNumber);
    private JComboBox lptStateChoose=new JComboBox(lptState);
    private JLabel lptNumberChooseLabel=new JLabel("Choose LPT Number");
    private JLabel lptStateChooseLabel=new JLabel("Choose Data Port In/Out mode");
     private Image mapPicture;
     /**
      * Sets the length of every per-bit array and the bound of every sync loop.
      */
     private static int howManyLedsAre=18;
     private Led[] ledsOnPortViewerArray=new Led[howManyLedsAre];
     private BitField[] bitFieldsOnPortViewerArray=new BitField[howManyLedsAre];
     private static boolean[] bitState=new boolean[howManyLedsAre];
     /**
      * The coordinate and tooltip arrays are parallel: index i is the same bit everywhere. Each
      * needs howManyLedsAre (18) entries, and the sync loops run over the same count.
      */
     private static final int[] fieldCoordinateX=new int[]{
        393, 552, 520, 488, 458, 426, 394, 361, 330, 297, 73, 40, 104, 137, 520, 169, 490, 458
     };

     private static final int[] fieldCoordinateY=new int[]{
        323, 323, 75, 75, 75, 75, 75, 75, 75, 75, 323, 323, 323, 323, 323, 323, 323, 323
     };

     private static final int[] ledCoordinateX=new int[]{
        394, 549, 516, 484, 453, 421, 389, 357, 325, 293, 261, 229, 196, 164, 531, 499, 468, 436
    };

     private static final int[] ledCoordinateY=new int[]{
        311, 146, 146, 146, 146, 146, 146, 146, 146, 146, 146, 146, 146, 146, 197, 197, 197, 197
    };


     /**
      * Index order decides which port bit each LED and field stands for. Index 0 is also the
      * direction bit that SyncronizationOfInOut ties to the combo box.
      */
     private static final String[] fieldToolTips=new String[]{
        "Bi-directional Enable",
        "Bit 0 of Controll Port",
        "Bit 0 of Data Port",
        "Bit 1 of Data Port",
        "Bit 2 of Data Port",
        "Bit 3 of Data Port",
        "Bit 4 of Data Port",
        "Bit 5 of Data Port",
        "Bit 6 of Data Port",
        "Bit 7 of Data Port",
        "Bit 6 of Status Port",
        "Bit 7 of Status Port",
        "Bit 5 of Status Port",
        "Bit 4 of Status Port",
        "Bit 1 of Controll Port",
        "Bit 3 of Status Port",
        "Bit 2 of Controll Port",
        "Bit 3 of Controll Port"
    };

     /**
      * Points to the same array, so the LED and the field at a given index always show the same
      * tooltip.
      */
     private static final String[] ledToolTips=fieldToolTips;

     /**
      * Central copy of all bits. UpdateParallel exchanges it with the port, and
      * SyncronizationOfAllElements exchanges it with the LEDs and fields.
      */
     private static boolean[] lptPort=new boolean[howManyLedsAre];

     /**
      * Created during field initialisation with a reference to this panel, but started only at the
      * end of the constructor.
      */
     UpdateParallel updateParallel=new UpdateParallel(this);
     SyncronizationOfAllElements syncronizationOfAllElements=new SyncronizationOfAllElements(this);
     SyncronizationOfInOut syncronizationOfInOut=new SyncronizationOfInOut(this);

     /**
      * Sleep time in milliseconds between passes of all three loops.
      */
     private static final int updateDelay=100;

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The image is drawn at the origin; the child components added in the constructor are
        // painted over it.
        g.drawImage(mapPicture, 0, 0, this);
    }
    public PortViewerPanel(){
       // A null layout makes the setBounds calls below the only placement of each component.
       this.setLayout(null);
       mapPicture=new ImageIcon(this.getClass().getResource("/Parallel/ParallelPort.gif")).getImage();
       // ImageIcon loads the image fully, so its width and height are known here and the panel
       // takes the picture's size.
       this.setPreferredSize(new Dimension(mapPicture.getWidth(this), mapPicture.getHeight(this)));
       // The LED and the field at index i get the same i, which ties them to the same bit in the
       // static state arrays.
       for(int i=0;i<howManyLedsAre;i++) {
            bitFieldsOnPortViewerArray[i]=new BitField(fieldCoordinateX[i], fieldCoordinateY[i], i, fieldToolTips[i]);
            ledsOnPortViewerArray[i]=new Led(ledCoordinateX[i], ledCoordinateY[i], i, ledToolTips[i]);
            this.add(bitFieldsOnPortViewerArray[i]);
            this.add(ledsOnPortViewerArray[i]);

        }
        lptNumberChooseLabel.setFont(new Font("Arial",Font.BOLD,12));
        lptNumberChoose.setFont(new Font("Arial",Font.BOLD,12));
        lptStateChooseLabel.setFont(new Font("Arial",Font.BOLD,12));
        lptStateChoose.setFont(new Font("Arial",Font.BOLD,12));
        // A running x position. Each control starts after the previous one's preferred width, with
        // a 10-pixel gap between a label and its box and 30 pixels before the next group. For
        // example, a 120-pixel label places its combo box at 20+120+10=150.
        int lptSettingCoordinateX=20;


        // Labels sit at y 15 and combo boxes at y 10.
        this.lptNumberChooseLabel.setBounds(lptSettingCoordinateX, 15, lptNumberChooseLabel.getPreferredSize().width, lptNumberChooseLabel.getPreferredSize().height);
        lptSettingCoordinateX+=lptNumberChooseLabel.getPreferredSize().width;
        lptSettingCoordinateX+=10;
        this.add(lptNumberChooseLabel);

        this.lptNumberChoose.setBounds(lptSettingCoordinateX, 10, lptNumberChoose.getPreferredSize().width, lptNumberChoose.getPreferredSize().height);
        lptSettingCoordinateX+=lptNumberChoose.getPreferredSize().width;
        lptSettingCoordinateX+=30;
        this.add(lptNumberChoose);

        this.lptStateChooseLabel.setBounds(lptSettingCoordinateX, 15, lptStateChooseLabel.getPreferredSize().width, lptStateChooseLabel.getPreferredSize().height);
        lptSettingCoordinateX+=lptStateChooseLabel.getPreferredSize().width;
        lptSettingCoordinateX+=10;
        this.add(lptStateChooseLabel);

        this.lptStateChoose.setBounds(lptSettingCoordinateX, 10, lptStateChoose.getPreferredSize().width, lptStateChoose.getPreferredSize().height);

        this.add(lptStateChoose);

        lptNumberChoose.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                currentLpt=lptNumberChoose.getSelectedIndex()+1;
            }
        });

        lptStateChoose.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                currentInOut=(lptStateChoose.getSelectedIndex()==0?OUT:IN);
            }
        });
        // The threads never end their loops and are not daemon threads here, so they keep running
        // after the panel is gone.
        updateParallel.start();
        syncronizationOfAllElements.start();
        syncronizationOfInOut.start();
    }

    /**
     * Polls the chosen port and lptPort. lptPortTemp holds the last values both sides agreed on,
     * which shows which side changed.
     */
    private static class UpdateParallel extends Thread {
        boolean [] lptPortTemp;
        private final PortViewerPanel panel;
        private UpdateParallel(PortViewerPanel panel){
            this.panel = panel;
            lptPortTemp=new boolean[howManyLedsAre];
        }

        private boolean lptPortTempIsNotEqualToOutPins(){
            boolean[] Temp=null;
            // Reads currentLpt once, so the LPT1 and LPT2 tests use the same value even if the
            // combo box changes meanwhile.
            int lpt=currentLpt;
            if(lpt==LPT1) Temp=ParallelPort.getLPT1PortWithNoInverted();
            if(lpt==LPT2) Temp=ParallelPort.getLPT2PortWithNoInverted();
            for(int i=0;i<howManyLedsAre;i++){
                if(lptPortTemp[i]!=Temp[i])return true;
            }
            return false;
        }
        private boolean lptPortTempIsNotEqualToLptPort(){
            for(int i=0;i<howManyLedsAre;i++){
                if(lptPortTemp[i]!=lptPort[i]) return true;
            }
            return false;
        }

        /**
         * The port's values win: they are copied into both lptPort and lptPortTemp, so the next
         * check against lptPort finds no difference.
         */
        private void outPinsHasBeenChanged(){
            boolean[] Temp=null;
            int lpt=currentLpt;
            if(lpt==LPT1) Temp=ParallelPort.getLPT1PortWithNoInverted();
            if(lpt==LPT2) Temp=ParallelPort.getLPT2PortWithNoInverted();
            for(int i=0;i<howManyLedsAre;i++){
                lptPortTemp[i]=lptPort[i]=Temp[i];
            }

        }

        /**
         * Copies lptPort into a fresh array, which is handed to ParallelPort instead of lptPort
         * itself.
         */
        private void lptPortHasBeenChanged(){
            boolean[] Temp=new boolean[howManyLedsAre];
            for(int i=0;i<howManyLedsAre;i++){
                Temp[i]=lptPortTemp[i]=lptPort[i];
            }
            int lpt=currentLpt;
            if(lpt==LPT1)ParallelPort.setLPT1PortWithNoInverted(Temp);
            if(lpt==LPT2)ParallelPort.setLPT2PortWithNoInverted(Temp);
        }

        /**
         * The port is checked first. If both the port and lptPort changed in the same pass, the
         * port's values overwrite lptPort and the second check then sees no change.
         */
        public void run() {
           while(true){
               if(lptPortTempIsNotEqualToOutPins()) {
                   this.outPinsHasBeenChanged();
               }
               if(lptPortTempIsNotEqualToLptPort()){
                  this.lptPortHasBeenChanged();
               }

                try {
                    Thread.sleep(updateDelay);
                } catch (InterruptedException ex) {
                    //Empty catch
                }
            }
       }
    }

    /**
     * Uses allElementsTemp as the last agreed value, so it can tell whether lptPort, the LEDs or
     * the fields changed.
     */
    private static class SyncronizationOfAllElements extends Thread {
        boolean[] allElementsTemp;
        private final PortViewerPanel panel;
        private SyncronizationOfAllElements(PortViewerPanel panel){
            this.panel = panel;
            allElementsTemp=new boolean[howManyLedsAre];
        }

        private boolean allElementsTempIsNotEqualToLeds(){
            for(int i=0;i<howManyLedsAre;i++){
                if(allElementsTemp[i]!=Led.ledsOnPortViewerArrayState[i]) return true;
            }
            return false;
        }
        private boolean allElementsTempIsNotEqualToFields(){
            for(int i=0;i<howManyLedsAre;i++){
                if(allElementsTemp[i]!=BitField.fieldsOnPortViewerArrayValue[i]) return true;
            }
            return false;
        }
        private boolean allElementsTempIsNotEqualToLptPort(){
            for(int i=0;i<howManyLedsAre;i++){
                if(allElementsTemp[i]!=lptPort[i]) return true;
            }
            return false;
        }

        private void ledsHasBeenChanged(){
            for(int i=0;i<howManyLedsAre;i++){
                // The chained assignment runs right to left, so the LED state is the source and is
                // copied into the fields, lptPort and the temp array.
                allElementsTemp[i]=lptPort[i]=BitField.fieldsOnPortViewerArrayValue[i]=Led.ledsOnPortViewerArrayState[i];
            }
        }
        private void fieldsHasBeenChanged(){
            for(int i=0;i<howManyLedsAre;i++){
                allElementsTemp[i]=lptPort[i]=Led.ledsOnPortViewerArrayState[i]=BitField.fieldsOnPortViewerArrayValue[i];
            }
        }
        private void lptPortHasBeenChanged(){
            for(int i=0;i<howManyLedsAre;i++){
                allElementsTemp[i]=Led.ledsOnPortViewerArrayState[i]=BitField.fieldsOnPortViewerArrayValue[i]=lptPort[i];
            }
        }

       /**
        * Checks in order lptPort, then LEDs, then fields. Once one source is copied everywhere,
        * the later checks in the same pass find no difference, so the earlier source wins.
        */
       public void run() {
           while(true){
                if(allElementsTempIsNotEqualToLptPort()){
                    this.lptPortHasBeenChanged();
                }
                if(allElementsTempIsNotEqualToLeds()){
                    this.ledsHasBeenChanged();
                }
                if(allElementsTempIsNotEqualToFields()){
                    this.fieldsHasBeenChanged();
                }
                try {
                    Thread.sleep(updateDelay);
                } catch (InterruptedException ex) {
                    //Empty catch
                }
            }
       }
    }

    /**
     * Ties bit 0 of the LEDs and fields to currentInOut and to the direction combo box.
     */
    private static class SyncronizationOfInOut extends Thread {
        /**
         * Starts as false, matching the default OUT in currentInOut, so the first pass does
         * nothing.
         */
        boolean inOutTemp;
        private final PortViewerPanel panel;
        private SyncronizationOfInOut(PortViewerPanel panel){
            this.panel = panel;
        }

        private void comboInOutHasBeenChanged(){
            Led.ledsOnPortViewerArrayState[0] = BitField.fieldsOnPortViewerArrayValue[0]  = inOutTemp = currentInOut;
        }
        private void ledZeroHasBeenChanged(){
            currentInOut=BitField.fieldsOnPortViewerArrayValue[0] = inOutTemp = Led.ledsOnPortViewerArrayState[0];
            // The combo box is updated on the event thread. Changing the selection fires its
            // listener, which writes the same value back to currentInOut, so the next pass sees no
            // difference.
            SwingUtilities.invokeLater(() -> panel.lptStateChoose.setSelectedIndex( (!Led.ledsOnPortViewerArrayState[0] ? 0 : 1) ));
        }
        private void fieldZeroHasBeenChanged(){
            Led.ledsOnPortViewerArrayState[0]=currentInOut = inOutTemp = BitField.fieldsOnPortViewerArrayValue[0];
            SwingUtilities.invokeLater(() -> panel.lptStateChoose.setSelectedIndex( (!BitField.fieldsOnPortViewerArrayValue[0] ? 0 : 1) ));
        }

       public void run() {
           while(true){
                // The combo value is checked before LED 0 and field 0, so it wins when more than
                // one of them changed in the same pass.
                if(inOutTemp!=currentInOut){
                    this.comboInOutHasBeenChanged();
                }
                if(inOutTemp!=Led.ledsOnPortViewerArrayState[0]){
                    this.ledZeroHasBeenChanged();
                }
                if(inOutTemp!=BitField.fieldsOnPortViewerArrayValue[0]){
                    this.fieldZeroHasBeenChanged();
                }
                try {
                    Thread.sleep(updateDelay);
                } catch (InterruptedException ex) {
                    //Empty catch
                }
            }
       }
    }

}
