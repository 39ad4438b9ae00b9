/*
 * Reply that adds a list of FormulaFormat entries to the inherited result code.
 */
package com.renlarex.chl.webmsg;

import com.renlarex.chl.beans.FormulaFormat;

import java.util.List;

/*
    查询推荐配方的回复消息
 */
public class QueryFormulaResMsg extends BaseResMsg {
    /**
     * Null until set; the setter stores the given list reference, so the getter returns that same
     * list.
     */
    private List<FormulaFormat> formulaList;

    public List<FormulaFormat> getFormulaList() {
        return formulaList;
    }

    public void setFormulaList(List<FormulaFormat> formulaList) {
        this.formulaList = formulaList;
    }
}
