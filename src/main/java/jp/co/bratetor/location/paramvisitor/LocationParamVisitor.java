/*
 * Base for visitors that each act on one location-service execute parameter.
 */
package jp.co.bratetor.location.paramvisitor;

import jp.co.bratetor.location.request.service.LocationServiceExecuteParameter;

public abstract class LocationParamVisitor {
	public abstract void visit(LocationServiceExecuteParameter executeParam);
}
