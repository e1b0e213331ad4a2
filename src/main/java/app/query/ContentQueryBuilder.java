/*
 * Collects the parts of a content-provider operation in mutable fields and runs them through the
 * Context's ContentResolver. query and loader use every part, sending limit and grouping as URI
 * query parameters named by the subclass. update and delete use the base URI and the selection,
 * and insert uses only the base URI. where replaces the selection while andWhere and orWhere wrap
 * it, so call order shapes the final text. Setters return this instance, so one builder can be
 * chained, run, changed and run again.
 */
package app.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import android.support.v4.content.CursorLoader;

public abstract class ContentQueryBuilder {

    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;
    private Integer limit;
    private String groupBy;
    private final Uri uri;


    /**
     * Creates a new instance of {@link ContentQueryBuilder}
     * for building a read or write operation on a content provider.
     *
     * @param uri the base URI to query or update.
     */
    protected ContentQueryBuilder(Uri uri) {
        this.uri = uri;
    }

    /**
     * Wraps the old selection in parentheses before joining. Example: a=? with args [1], then
     * andWhere(b=?, 2), gives (a=?) AND b=? with args [1, 2]; a later orWhere(c=?) gives ((a=?)
     * AND b=?) OR c=?. The new clause itself is not wrapped.
     */
    private void appendClause(String operator, String clause, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (selection != null) {
            sb.append("(").append(selection).append(") ").append(operator).append(" ");
        }

        sb.append(clause);
        if (args != null) {
            // Old args keep their slots and new ones follow, matching placeholder order; each new
            // element must be non-null, as toString is called on it.
            final int index = selectionArgs != null ? selectionArgs.length : 0;
            final String[] newargs = new String[index + args.length];
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    newargs[i] = selectionArgs[i];
                }
            }
            for (int j = 0; j < args.length; j++) {
                newargs[j + index] = args[j].toString();
            }
            selectionArgs = newargs;
        }
        selection = sb.toString();
    }

    public <X extends ContentQueryBuilder> X andWhere(String clause, Object... args) {
        appendClause("AND", clause, args);
        return (X) this;
    }

    public int delete(Context ctx) {
        return ctx.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /**
     * Subclasses provide the ContentProvider specific grouping-by semantics.
     *
     * @return the name of the URI parameter.
     */
    protected abstract String getGroupByParam();

    /**
     * Subclasses provide the ContentProvider specific limiting semantics.
     *
     * @return the name of the URI parameter.
     */
    protected abstract String getLimitParam();


    /**
     * Works on a fresh builder, leaving the base URI unchanged; limit and grouping are added only
     * when set, e.g. limit 10 adds the subclass's limit parameter with value 10.
     */
    protected Uri buildUri() {
        Uri.Builder builder = uri.buildUpon();
        if (limit != null) {
            builder.appendQueryParameter(getLimitParam(), limit.toString());
        }
        if (groupBy != null) {
            builder.appendQueryParameter(getGroupByParam(), groupBy);
        }
        return builder.build();
    }

    /**
     * Parses the last path segment of the returned row URI, e.g. a segment 42 yields 42; null from
     * the resolver gives -1, and a non-numeric segment throws NumberFormatException.
     */
    public long insert(Context ctx, ContentValues values) {
        Uri rowUri = ctx.getContentResolver().insert(uri, values);
        if (rowUri == null) return -1;
        return Long.parseLong(rowUri.getLastPathSegment());
    }

    public <X extends ContentQueryBuilder> X orWhere(String clause, Object... args) {
        appendClause("OR", clause, args);
        return (X) this;
    }

    public Cursor query(Context ctx) {
        return ctx.getContentResolver().query(
            buildUri(), projection, selection, selectionArgs,
            sortOrder);
    }

    /**
     * Constructs a new loader with the current query parameters.
     *
     * @param ctx the context passed to the loader.
     * @return a new {@link CursorLoader}.
     */
    public CursorLoader loader(Context ctx) {
        return new CursorLoader(ctx, buildUri(),
            projection, selection, selectionArgs, sortOrder);
    }


    public <X extends ContentQueryBuilder> X setProjection(String... projection) {
        this.projection = projection;
        return (X) this;
    }

    /**
     * Joins with commas, e.g. (a, b) gives a,b; null clears grouping, and at least one column is
     * required, as the trailing comma is removed by index.
     */
    public <X extends ContentQueryBuilder> X setGroupBy(String... columns) {
        if (columns == null) {
            groupBy = null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (String column : columns) {
                sb.append(column).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            groupBy = sb.toString();
        }
        return (X) this;
    }

    public <X extends ContentQueryBuilder> X setLimit(Integer limit) {
        this.limit = limit;
        return (X) this;
    }

    public <X extends ContentQueryBuilder> X orderBy(String column, boolean ascending) {
        sortOrder = column != null ? column + (ascending ? " asc" : " desc") : null;
        return (X) this;
    }

    /**
     * Builds one sort clause from parallel arrays, e.g. {a, b} with {true, false} gives a asc, b
     * desc; ascending must be at least as long as columns.
     */
    public <X extends ContentQueryBuilder> X orderByEach(String[] columns, boolean[] ascending) {
        if (columns == null) {
            sortOrder = null;
        } else {
            StringBuilder sb = new StringBuilder();
            int length = columns.length;
            for (int i = 0; i < length; i++) {
                sb.append(columns[i]).append(ascending[i] ? " asc" : " desc");
                if (i < length - 1) {
                    sb.append(", ");
                }
            }
            sortOrder = sb.toString();
        }
        return (X) this;
    }

    /**
     * Replaces any earlier selection and args; null args leaves none, and each arg is stored as
     * its toString().
     */
    public <X extends ContentQueryBuilder> X where(String clause, Object... args) {
        selection = clause;
        selectionArgs = args != null ? new String[args.length] : null;
        if (args != null) {
            int i = 0;
            for (Object arg : args) {
                selectionArgs[i] = arg.toString();
                i += 1;
            }
        }
        return (X) this;
    }

    public int update(Context ctx, ContentValues values) {
        return ctx.getContentResolver().update(uri, values, selection, selectionArgs);
    }
}
