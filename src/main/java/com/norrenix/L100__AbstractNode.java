/*
 * Base for typed calculation nodes, holding an id, its text, a cached value and a dirty flag that
 * starts set. calc stores the subclass's calcNewValue_internal result as the cached value and
 * clears the flag, even when that result is null.
 */
package com.norrenix;

/*
 * ここではL045_ICalcNode で typeless だったのを、型付ける。さらに共通な事項の処理をカバー。
  */




public abstract class L100__AbstractNode<T extends Number> implements L045_ICalcNode {
	abstract public T calcNewValue_internal();

	private String id;
	public String getId() {	return id;	}

	protected String str;
	@Override public String getString() {	return str;			}
	@Override public String setString() {	return str;			}


	protected L100__AbstractNode(String id, String str){
		this.id = id;
		this.str = str;
	}


	protected boolean isDirty = true;
	@Override public boolean isDirty() { 	return isDirty;	}
	public void setDirty() {  isDirty=true; }


	protected T val;

	@Override
	public T calc(){
		val = calcNewValue_internal();
		isDirty=false;
		return val;
	}

	@Override
	public T getCachedValue(){
		return val;
	}

}
