package com.xy.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads data tables (.xlsx/.xls) for the code and csv generators. Cells come back as the text
 * Excel shows; row indexes start at 0. Read failures are logged and give an empty list.
 */
public class ExcelUtil {
	private static final Logger log = Logger.getLogger(ExcelUtil.class);

	private ExcelUtil() {
	}

	/**
	 * Cells of one row of the first sheet, as Strings, up to the row's last cell.
	 */
	public static List<Object> readOneRow(String excelFile, int rowIndex) {
		List<Object> list = new ArrayList<Object>();
		Workbook wb = null;
		try {
			wb = WorkbookFactory.create(new File(excelFile), null, true);
			Sheet sheet = wb.getSheetAt(0);
			Row row = sheet.getRow(rowIndex);
			if (row != null) {
				DataFormatter formatter = new DataFormatter();
				FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
				for (int i = 0; i < row.getLastCellNum(); i++) {
					list.add(formatter.formatCellValue(row.getCell(i), evaluator));
				}
			}
		} catch (Exception e) {
			log.error("[readOneRow]" + excelFile + " " + e);
		} finally {
			close(wb);
		}
		return list;
	}

	/**
	 * Every row of the named sheet (the first sheet when the name is empty), each padded with ""
	 * to the widest row; a missing row gives a row of "".
	 */
	public static List<String[]> readExcelToString(String sheetName, String excelFile) {
		List<String[]> list = new ArrayList<String[]>();
		Workbook wb = null;
		try {
			wb = WorkbookFactory.create(new File(excelFile), null, true);
			Sheet sheet = (sheetName == null || sheetName.length() == 0) ? wb.getSheetAt(0) : wb.getSheet(sheetName);
			if (sheet == null) {
				log.error("[readExcelToString]no sheet " + sheetName + " in " + excelFile);
				return list;
			}
			int width = 0;
			for (Row row : sheet) {
				width = Math.max(width, row.getLastCellNum());
			}
			DataFormatter formatter = new DataFormatter();
			FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
			for (int r = 0; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				String[] line = new String[width];
				for (int i = 0; i < width; i++) {
					Cell cell = row == null ? null : row.getCell(i);
					line[i] = formatter.formatCellValue(cell, evaluator);
				}
				list.add(line);
			}
		} catch (Exception e) {
			log.error("[readExcelToString]" + excelFile + " " + e);
		} finally {
			close(wb);
		}
		return list;
	}

	/**
	 * "dir/cq_info_item.xlsx" gives "cq_info_item".
	 */
	public static String getFileNameWithoutExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static void close(Workbook wb) {
		if (wb != null) {
			try {
				wb.close();
			} catch (Exception e) {
				log.error(e);
			}
		}
	}
}
