package com.chemaxon.dif.query.spi;

import com.im.commons.db.dml.TableColumn;

/** Stand-in for the host's part of a select statement. */
public interface SelectAppender {

    void appendStatement(SQLSelectStatement stmt);

    /** A condition on one column; the host sets the column and the values. */
    interface FieldMatch extends SelectAppender {

        void setColumn(TableColumn column);

        void setValue(Object... value);
    }

    interface Sort extends SelectAppender {

        void addSort(TableColumn column, boolean ascending);
    }

    interface JoinMatch extends SelectAppender {
    }
}
