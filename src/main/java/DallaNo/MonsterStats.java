/*
 * Keeps per-monster stat tables as static arrays shared by all code, indexed by monster code minus
 * 50 as MonsterDetailScreen reads them. initStats is an instance method that fills the tables, so
 * every entry reads 0 until it has been called on some instance. Indexes 0..33 are set, and 34..39
 * keep their default of 0.
 */
package DallaNo;

public class MonsterStats {


	/**
	 * Five parallel arrays: one index describes one monster across all five, so an entry added or
	 * moved needs all five arrays updated at the same index.
	 */
	public static int []hp =new int[40];
	public static int []attack =new int[40];
	public static int []defense =new int[40];
	public static int []gold	=new int[40];
	public static int []exp =new int[40];

	/**
	 * Contains only plain assignments, so calling it again rewrites the same values and undoes any
	 * runtime change to the tables.
	 */
	public void initStats(){
		hp[ 0]=50;attack[ 0]=20;defense[ 0]= 1;gold[ 0]=1;exp[ 0]=1;
		hp[ 1]=70;attack[ 1]=15;defense[ 1]= 2;gold[ 1]=2;exp[ 1]=1;
		hp[ 2]=100;attack[ 2]=20;defense[ 2]= 5;gold[ 2]=3;exp[ 2]=2;
		hp[ 3]=110;attack[ 3]=25;defense[ 3]= 5;gold[ 3]=5;exp[ 3]=3;
		
		hp[ 4]=200;attack[ 4]=35;defense[ 4]=10;gold[ 4]=5;exp[ 4]=3;
		hp[ 5]=150;attack[ 5]=40;defense[ 5]=20;gold[ 5]=8;exp[ 5]=5;
		hp[ 6]=125;attack[ 6]=50;defense[ 6]=25;gold[ 6]=10;exp[ 6]=7;
		hp[ 7]=150;attack[ 7]=65;defense[ 7]=30;gold[ 7]=10;exp[ 7]=8;
		
		hp[ 8]=300;attack[ 8]=75;defense[ 8]=45;gold[ 8]=13;exp[ 8]=10;
		hp[ 9]=400;attack[ 9]=90;defense[ 9]=50;gold[ 9]=15;exp[ 9]=12;
		hp[10]=500;attack[10]=115;defense[10]=65;gold[10]=15;exp[10]=15;
		hp[11]=450;attack[11]=150;defense[11]=90;gold[11]=22;exp[11]=19;
		
		hp[12]=550;attack[12]=170;defense[12]=100;gold[12]=25;exp[12]=20;
		hp[13]=100;attack[13]=200;defense[13]=110;gold[13]=30;exp[13]=25;
		hp[14]=250;attack[14]=120;defense[14]=70;gold[14]=20;exp[14]=15;
		hp[15]=700;attack[15]=250;defense[15]=125;gold[15]=32;exp[15]=25;
		
		hp[16]=900;attack[16]=450;defense[16]=330;gold[16]=50;exp[16]=40;
		hp[17]=1300;attack[17]=300;defense[17]=150;gold[17]=40;exp[17]=30;
		hp[18]=500;attack[18]=400;defense[18]=260;gold[18]=47;exp[18]=35;
		hp[19]=1250;attack[19]=500;defense[19]=400;gold[19]=55;exp[19]=45;
		
		hp[20]=1200;attack[20]=620;defense[20]=520;gold[20]=65;exp[20]=50;
		hp[21]=1500;attack[21]=560;defense[21]=460;gold[21]=60;exp[21]=50;
		hp[22]=850;attack[22]=350;defense[22]=200;gold[22]=45;exp[22]=35;
		hp[23]=900;attack[23]=750;defense[23]=650;gold[23]=77;exp[23]=60;
		
		hp[24]=2000;attack[24]=680;defense[24]=590;gold[24]=70;exp[24]=55;
		hp[25]=1200;attack[25]=980;defense[25]=900;gold[25]=88;exp[25]=75;
		hp[26]=2000;attack[26]=830;defense[26]=730;gold[26]=80;exp[26]=65;
		hp[27]=1500;attack[27]=560;defense[27]=460;gold[27]=60;exp[27]=50;
		
		hp[28]=2500;attack[28]=900;defense[28]=850;gold[28]=84;exp[28]=70;
		hp[29]=3100;attack[29]=1050;defense[29]=950;gold[29]=92;exp[29]=80;
		// Indexes 30 and 31 are the base entries; MonsterDetailScreen swaps them for 32 and 33 on
		// floors 17 and 19, so these four rows need to stay in this order.
		hp[30]=15000;attack[30]=1000;defense[30]=1000;gold[30]=100;exp[30]=100;
		hp[31]=25000;attack[31]=1500;defense[31]=1200;gold[31]=150;exp[31]=120;
		
		hp[32]=20000;attack[32]=1333;defense[32]=1333;gold[32]=100;exp[32]=100;
		hp[33]=37500;attack[33]=2250;defense[33]=1850;gold[33]=150;exp[33]=120;
	}
}
