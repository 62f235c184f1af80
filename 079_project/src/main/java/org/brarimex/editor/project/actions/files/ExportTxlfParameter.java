/*
 * Collects the TXLF files of one export, keyed by the path to export and kept in the order they
 * were added. Each entry also carries an original path, a temporary path and a path to show, and
 * every list getter builds a fresh list from the entries on each call.
 */
package org.brarimex.editor.project.actions.files;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;

public class ExportTxlfParameter
{
  /**
   * Holds the four paths of one file; only the enclosing class reads or writes them.
   */
  private static class ExportSingleTxlfData
  {
    private String originalTxlfFilePath;
    private String tempTxlfFilePath;
    private String txlfFilePathToExport;
    private String txlfFilePathToShow;
  }
  
  /**
   * A LinkedHashMap, so every getter returns paths in insertion order.
   */
  private final Map<String, ExportSingleTxlfData> _exportTxlfFilesData;
  
  public ExportTxlfParameter()
  {
    _exportTxlfFilesData = new LinkedHashMap<String, ExportSingleTxlfData>();
  }
  
  public boolean addTxlfFilePathToExport(String txlfFilePathToExport, String originalTxlfFilePath, String tempTxlfFilePath, String txlfFilePathToShow)
  {
    boolean added = false;

    // Duplicate export paths are rejected: the first entry is kept, its data is not replaced, and
    // false is returned.
    if(!getExportTxlfFilesData().containsKey(txlfFilePathToExport))
    {
      ExportSingleTxlfData exportSingleTxlfData = new ExportSingleTxlfData();
      exportSingleTxlfData.txlfFilePathToExport = txlfFilePathToExport;
      exportSingleTxlfData.originalTxlfFilePath = originalTxlfFilePath;
      exportSingleTxlfData.tempTxlfFilePath = tempTxlfFilePath;      
      exportSingleTxlfData.txlfFilePathToShow = txlfFilePathToShow;

      getExportTxlfFilesData().put(txlfFilePathToExport, exportSingleTxlfData);
      added = true;
    }
      
    return added;
  }
  
  public List<String> getOriginalTxlfFilePaths()
  {
    List<String> result = new ArrayList<String>();

    // Entries whose original path fails StringUtils.isNotEmpty are skipped, so this list can be
    // shorter than the export list; the temp and show getters filter the same way.
    for(ExportSingleTxlfData data : getExportTxlfFilesData().values())
    {
      if(StringUtils.isNotEmpty(data.originalTxlfFilePath))
      {
        result.add(data.originalTxlfFilePath);
      }
    }
    
    return result;
  }
  
  public List<String> getTempTxlfFilePaths()
  {
    List<String> result = new ArrayList<String>();

    for(ExportSingleTxlfData data : getExportTxlfFilesData().values())
    {
      if(StringUtils.isNotEmpty(data.tempTxlfFilePath))
      {
        result.add(data.tempTxlfFilePath);
      }
    }
    
    return result;    
  }
  
  public List<String> getTxlfFilePathsToExport()
  {
    List<String> result = new ArrayList<String>();

    // Unlike the other getters, this one lists every key without filtering.
    for(ExportSingleTxlfData data : getExportTxlfFilesData().values())
    {
      result.add(data.txlfFilePathToExport);
    }
    
    return result;
  }
  
  public List<String> getTxlfFilePathsToShow()
  {
    List<String> result = new ArrayList<String>();

    for(ExportSingleTxlfData data : getExportTxlfFilesData().values())
    {
      if(StringUtils.isNotEmpty(data.txlfFilePathToShow))
      {
        result.add(data.txlfFilePathToShow);
      }
    }
    
    return result;
  }
  
  public String getTxlfFilePathToShow(String txlfFilePathToExport)
  {
    String result = "";
    
    // An unknown export path yields the empty string rather than null.
    if(getExportTxlfFilesData().containsKey(txlfFilePathToExport))
    {
      result = getExportTxlfFilesData().get(txlfFilePathToExport).txlfFilePathToShow;      
    }
    
    return result;
  }

  private Map<String, ExportSingleTxlfData> getExportTxlfFilesData()
  {
    return _exportTxlfFilesData;
  }
}
