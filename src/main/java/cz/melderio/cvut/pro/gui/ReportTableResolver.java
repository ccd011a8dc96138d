/*
 * Turns a saved HTML analysis report into arrays for a Swing table: one array of header cells and
 * one row array per body row. setFileToResolve must be called before resolve, and getHeader and
 * getValues return null until resolve has run.
 */
package cz.melderio.cvut.pro.gui;

import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * ReportTableResolver is class used for resolving analyzing report 
 * and filling data to JTable
 */
public class ReportTableResolver {
    private File reportFile;
    private String[] tableHeaderValues;
    private String[][] tableBodyValues;

    public void setFileToResolve(File file){
        this.reportFile = file;
    }

    /**
     * Resolve files and load all data
     */
    public void resolve(){

        // The whole report is read into a string through CommonFunctions and then parsed by jsoup.
        String html = CommonFunctions.getPageContent(reportFile);
        Document document = Jsoup.parse(html, "UTF-8");
        //get header info
        tableHeaderValues = getHeaderValues(document.getElementsByTag("thead").get(0));
        //get body info
        Element tbody = document.getElementsByTag("tbody").get(0);
        
        // Only the first thead and tbody are used; get(0) throws IndexOutOfBoundsException when
        // the report has neither.
        Elements trs = tbody.getElementsByTag("tr");

        // Rows are sized separately, so a row with fewer td cells than the header gives a shorter
        // array.
        tableBodyValues = new String[trs.size()][];
        for(int i=0; i<tableBodyValues.length; i++){
            Element tr = trs.get(i);
            tableBodyValues[i] = parseRow(tr);
        }
    }

    /**
     * Parse table rows
     */
    private String[] parseRow(Element tr){

        Elements tds = tr.getElementsByTag("td");
        String[] values = new String[tds.size()];
        for(int i=0; i<values.length; i++){

            // text() joins a cell's inner text with whitespace normalized, for example a cell
            // holding a bold 5 followed by " hits" gives "5 hits".
            values[i] = tds.get(i).text();
        }
        return values;
    }

    /**
     * Parse header
     */
    private String[] getHeaderValues(Element thead){
        // Header cells are taken from th elements, while body cells come from td elements in
        // parseRow.
        Elements cols = thead.getElementsByTag("th");
        String[] values = new String[cols.size()];
        for(int i=0; i<values.length; i++){

            values[i] = cols.get(i).text();
        }
        return values;
    }

    public String[] getHeader(){
        return tableHeaderValues;
    }

    public String[][] getValues(){
        return tableBodyValues;
    }
}
