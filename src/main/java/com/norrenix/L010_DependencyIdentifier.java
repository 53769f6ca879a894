package com.norrenix;

/*
 * 依存先を表すインタフェース
 *   同グループで使う異種のクラス（クラスL011__PointIdentifierなど）を吸収。
 */


public interface L010_DependencyIdentifier {
}
