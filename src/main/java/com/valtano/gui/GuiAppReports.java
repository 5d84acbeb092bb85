package com.valtano.gui;

import com.valtano.base.BaseNode;

import java.util.List;

/**
 * Reports that the application can offer and run against nodes.
 */
public interface GuiAppReports
{

  /**
   * Return the reports that specified as available in the static menu.
   */
  List getReportsForMenu();

  /**
   * Run a single report
   */
  void runReport(BaseNode node, BaseNode report);
  
  /** 
   * Run a report on everything
   */
  void runReportOnAll(BaseNode node, BaseNode report);

}
