/*
 * Launches the adduct demo: main queues run on the Swing event thread, which builds and shows the
 * frame.
 */
package com.solleren.clusterfinder.utils.gui.demo;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AdductCalcDemo implements Runnable
{
  /**
   * Launch the application.
   */
  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(new AdductCalcDemo());
  }


  private AdductCalcDemoFrame acFrame;


  @Override
  public void run()
  {
    acFrame = new AdductCalcDemoFrame("Adduct test frame");
    acFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    acFrame.pack();
    // pack must come before centering, so the frame is centered at its final size.
    acFrame.setLocationRelativeTo(null);
    acFrame.setVisible(true);
  }

}
