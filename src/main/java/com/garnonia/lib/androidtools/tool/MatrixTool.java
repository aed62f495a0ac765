/*
 * Inverts an android.graphics.Matrix by the adjugate method. getN(Matrix) copies the nine values
 * row by row into a 3x3 float array. getN(float[][]) builds each entry from a signed minor
 * determinant divided by the full determinant, and getA_T transposes the result. getHL computes
 * determinants by expanding along the first row, recursing through getDY's minors down to the 2x2
 * formula.
 */
package com.garnonia.lib.androidtools.tool;

import android.graphics.Matrix;

import java.lang.reflect.Array;

public class MatrixTool {


    /**
     * This is the shared instance that getInstance returns, but nothing stops callers from
     * constructing the class directly.
     */
    public static MatrixTool instance = new MatrixTool();

    public MatrixTool getInstance(){
        return instance;
    }

    /**
     * 求Matrix的逆矩阵
     * @param mMatrix  矩阵
     * @return 逆矩阵
     */
    public Matrix getN(Matrix mMatrix) {
        // A null input returns null rather than an identity matrix.
        Matrix reverse = null;
        if (mMatrix != null) {
            float[] value = new float[9];
            mMatrix.getValues(value);
            float[][] matrixTemp = (float[][])Array.newInstance(float.class, new int[]{3, 3});
            int k = 0;
            int l = 0;
            for (k = 0; k < 3; k++) {
                for (l = 0; l < 3; l++) {
                    // getValues is row-major, so index k*3+l is row k, column l; for example
                    // value[5] lands in matrixTemp[1][2].
                    matrixTemp[k][l] = value[(k * 3 + l)];
                }
            }
            float[] vlResult = new float[9];
            float[][] temp = getN(matrixTemp);
            for (k = 0; k < 3; k++) {
                for (l = 0; l < 3; l++) {
                    vlResult[(k * 3 + l)] = temp[k][l];
                }
            }
            reverse = new Matrix();
            reverse.setValues(vlResult);
        }
        return reverse;
    }

    /**
     * 求矩阵的逆矩阵
     * @param  matrix:待求矩阵
     * @return 逆矩阵
     */
    public float[][] getN(float[][] matrix)
    {
        // This is computed once and reused for every cofactor. For a singular matrix it is 0, and
        // float division then yields Infinity or NaN entries rather than throwing.
        float det=getHL(matrix);//求matrix的行列式的值
        float[][] inverse=(float[][])Array.newInstance(float.class,new int[]{matrix.length,matrix.length});
        for(int i=0;i<matrix.length;i++)
        { //求每个元素的代数余子式，并构成逆矩阵
            for(int j=0;j<matrix.length;j++)
            {
                // The sign is (-1)^(i+j), so for i=0 and j=1 the minor's determinant is negated.
                if((i+j)%2==0) {
                    inverse[i][j]=getHL(getDY(matrix,i+1,j+1))/det;
                }
                else {
                    inverse[i][j]=-getHL(getDY(matrix,i+1,j+1))/det;
                }
            }
        }
        // Transposing the cofactor matrix gives the adjugate; without it the result would be the
        // transpose of the inverse.
        return getA_T(inverse);
    }

    /**
     * 求矩阵的转置
     * @param m3:待转置矩阵
     * @return 转置矩阵
     */
    public float[][] getA_T(float[][] m3)
    {
        float[][] m4=(float[][])Array.newInstance(float.class,new int[]{m3[0].length,m3.length});
        for(int i=0;i<m3[0].length;i++)
        {
            for(int j=0;j<m3.length;j++)
            {
                m4[i][j]=m3[j][i];
            }
        }
        return m4;
    }

    /**
     * 求矩阵的行列式
     * @param matrix:待求阵;
     * @return 矩阵的行列式
     */
    public float getHL(float[][] matrix)
    {
        float det=0;
        if(matrix.length==2)
        { //行列阶为2,可以直接套公式求
            det=matrix[0][0]*matrix[1][1]-matrix[0][1]*matrix[1][0];
        }
        else
        { //按第一行展开求解
            // Each term is a first-row entry times its signed minor, so a 3x3 matrix gives a00*M00
            // - a01*M01 + a02*M02.
            float[] result=new float[matrix.length];
            for(int k=0;k<matrix.length;k++)
            { //调用getDY和本方法递归求解
                if(k%2==0) {
                    result[k]=matrix[0][k]*getHL(getDY(matrix,1,k+1));
                }
                else {
                    result[k]=-matrix[0][k]*getHL(getDY(matrix,1,k+1));
                }
            }
            for(int k=0;k<result.length;k++) {
                det=det+result[k];
            }
        }
        return det;
    }

    /**
     * 求余子式矩阵
     * @param matrix:待求余子式的矩阵;
     * @param m,n:在matrix中，由于需要要去掉对应的行列，所以增加两个参数;
     * @return 余子式矩阵
     */
    public float[][] getDY(float[][] matrix,int m,int n)
    {
        // m and n are the 1-based row and column to drop. Rows before m-1 copy straight across,
        // and later rows read from i+1; columns shift the same way at n-1. For example, m=1 and
        // n=2 on a 3x3 keeps rows 1-2 and columns 0 and 2.
        float[][] minorMatrix=(float[][])Array.newInstance(float.class,new int[]{matrix.length-1,matrix[0].length-1});
        for(int i=0;i<minorMatrix.length;i++)
        {
            if(i<m-1){
                for(int j=0;j<minorMatrix[i].length;j++)
                {
                    if(j<n-1){
                        minorMatrix[i][j]=matrix[i][j];
                    }
                    else {
                        minorMatrix[i][j]=matrix[i][j+1];
                    }
                }
            }
            else
            {
                for(int j=0;j<minorMatrix[i].length;j++){
                    if(j<n-1){
                        minorMatrix[i][j]=matrix[i+1][j];
                    }
                    else {
                        minorMatrix[i][j]=matrix[i+1][j+1];
                    }
                }
            }
        }
        return minorMatrix;
    }
}
